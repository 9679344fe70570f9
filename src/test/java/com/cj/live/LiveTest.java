/*
 * Runs embedded Tomcat per test on loopback and an OS-chosen port, deploys the webapp at the root
 * path, then fetches JSP pages over HTTP and compares their whitespace-collapsed text. Each
 * visitor is a one-element array holding its cookie, so requests sharing an array share a session.
 * One test reads the servlet context attribute directly, both to check its size and to overwrite
 * the stored count.
 */
package com.cj.live;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Scanner;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Serves src/main/webapp on embedded Tomcat 9, a fresh application each test, and requests its
 * pages as visitors with their own session cookies.
 */
public class LiveTest {

  private Tomcat tomcat;
  private Context context;

  @Before
  public void start() throws Exception {
    tomcat = new Tomcat();
    tomcat.setBaseDir("target/tomcat");
    // Port 0 lets the system pick a free port; get reads the real one back from the connector.
    tomcat.setPort(0);
    tomcat.getConnector().setProperty("address", "127.0.0.1");
    context = tomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath());
    // Finds the TLD in target/classes.
    ((StandardJarScanner) context.getJarScanner()).setScanAllDirectories(true);
    tomcat.start();
  }

  @After
  public void stop() throws Exception {
    tomcat.stop();
    // Destroying after stopping releases the connector, so the next test's start builds a fresh
    // server.
    tomcat.destroy();
  }

  // The page's text, spaces collapsed; the visitor's session cookie is kept in jar[0].
  private String get(String page, String[] jar) throws Exception {
    URL url = new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/" + page);
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    // The cookie must be set before the next line, because reading a header sends the request and
    // later request properties are refused.
    if (jar[0] != null) connection.setRequestProperty("Cookie", jar[0]);
    String cookie = connection.getHeaderField("Set-Cookie");
    // Keeps only the name=value pair, dropping attributes such as Path, so it can be sent back as
    // a Cookie header.
    if (cookie != null) jar[0] = cookie.split(";")[0];
    try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
      // The \A delimiter makes the whole body one token; "Live sessions: 1\n  Stored as count: 1"
      // becomes "Live sessions: 1 Stored as count: 1".
      return scanner.useDelimiter("\\A").next().trim().replaceAll("\\s+", " ");
    }
  }

  @Test
  public void countsEachSessionOnceAndStoresTheCountUnderId() throws Exception {
    String[] a = new String[1], b = new String[1];
    assertEquals("Live sessions: 1 Stored as count: 1", get("index.jsp", a));
    // Same jar, same session, so the count stays 1.
    assertEquals("Live sessions: 1 Stored as count: 1", get("index.jsp", a));
    assertEquals("Live sessions: 2 Stored as count: 2", get("index.jsp", b));
  }

  @Test
  public void pageWithoutSessionOnlyReadsTheCount() throws Exception {
    String[] none = new String[1];
    assertEquals("Live sessions: 0", get("nosession.jsp", none));
    get("index.jsp", new String[1]);
    assertEquals("Live sessions: 1", get("nosession.jsp", none));
    assertEquals("Live sessions: 1", get("nosession.jsp", new String[1]));
  }

  @Test
  public void endingASessionLowersTheCountNeverBelowZero() throws Exception {
    String[] a = new String[1], b = new String[1], c = new String[1];
    get("index.jsp", a);
    get("index.jsp", b);
    get("end.jsp", a);
    assertEquals("Live sessions: 1", get("nosession.jsp", new String[1]));
    get("end.jsp", b);
    assertEquals("Live sessions: 0", get("nosession.jsp", new String[1]));
    // Only the counter is left once the sessions it recorded have ended.
    Hashtable table = (Hashtable) context.getServletContext().getAttribute(LiveConst.LIVENAME);
    assertEquals(1, table.size());

    get("index.jsp", c);
    // Zeroing the counter while c's session is still live makes ending it test the floor: the page
    // must show 0, not -1.
    table.put(LiveConst.LIVECOUNTER, new Integer(0));
    get("end.jsp", c);
    assertEquals("Live sessions: 0", get("nosession.jsp", new String[1]));
  }

}
