package com.cj.live;

import java.util.Date;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag that counts a session once, the first time it gets a holder, and then shows the current
 * count.
 */
public class getLive extends TagSupport implements LiveConst {

  private String id = null;

  public String getId() {
    return this.id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public int doStartTag() throws JspException {

    int count=0;
    HttpSession session;

    try {
      session = pageContext.getSession();
    }
    catch (Exception e) {
      session = null;
    }

    // Without a session nothing is counted, and the current value is only read.
    if (session == null) {
      count = plusplus(false, "0");
    }
    else {
      try {
        // The holder marks a session as already counted, so later requests only read the count.
        if (session.getAttribute(LIVENAME) == null) {
          session.setAttribute(LIVENAME, new Holder(pageContext));
          count = plusplus(true, session.getId());
        }
        else {
          count = plusplus(false, session.getId());
        }
      }
      catch (Exception e) {
        // If binding the holder fails, the count is read, not raised.
        count = plusplus(false, session.getId());
      }
    }

    // With no id the count is printed. Otherwise it is stored as a String page attribute under
    // that id.
    if (this.id == null) {
      try {
        pageContext.getOut().print(count);
      }
      catch (Exception e) {
        throw new JspException(e.toString());
      }
    }
    else {
      pageContext.setAttribute(this.id, count+"",PageContext.PAGE_SCOPE);
    }

    return SKIP_BODY;
  }

  public void release() {
    this.id = null;
  }

  private int plusplus(boolean plus_it,String sessionid) {

    // The table is only created on an increment, so reads before the first counted session return
    // 0.
    // Creating it is locked, so two first sessions at once share one table.
    Hashtable hashtable;
    synchronized (getLive.class) {
      hashtable = (Hashtable) pageContext.getAttribute(LIVENAME, PageContext.APPLICATION_SCOPE);
      if (hashtable == null) {
        if (plus_it == false) return 0;
        hashtable = new Hashtable();
        hashtable.put(LIVECOUNTER, new Integer(0));
        pageContext.setAttribute(LIVENAME, hashtable, PageContext.APPLICATION_SCOPE);
      }
    }

    synchronized (hashtable) {
      Integer integer = (Integer) hashtable.get(LIVECOUNTER);
      if (integer == null) return 0;

      int value;
      if (plus_it) {
        value = integer.intValue()+1;
        // Each session id is recorded with a timestamp until its session ends, so one id raises the
        // counter only once.
        Object recorded = hashtable.get(sessionid);
        if (recorded == null) { // se è una nuova sessione...
          hashtable.put(sessionid, new Date());
          hashtable.put(LIVECOUNTER, new Integer(value));
        }
        else {
          value = integer.intValue();
        }
      }
      else {
        value = integer.intValue();
      }

      return value;

    }
  }

}
