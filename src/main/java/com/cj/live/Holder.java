package com.cj.live;

import java.util.Hashtable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.jsp.PageContext;

/**
 * Stored in the session so that the session's end lowers the shared live count kept in the
 * application-scope table.
 */
public class Holder implements HttpSessionBindingListener, LiveConst {
    private PageContext pageContext;

    public Holder() {
        this.pageContext = null;
    }

    public Holder(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    public void setPageContext(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    public PageContext getPageContext() {
        return this.pageContext;
    }

    public void valueBound(HttpSessionBindingEvent event) {
    }

    /**
     * Drops the ending session's id and decrements the counter but never below zero. Reads the
     * table through the ending session, since the page context is recycled once its request ends.
     * Does nothing when the table or counter is missing.
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
        Hashtable hashtable;
        try {
            hashtable = (Hashtable) event.getSession().getServletContext().getAttribute(LIVENAME);
        }
        catch (Exception e) {
            hashtable = null;
        }

        if (hashtable == null) {
            return;
        }
        // Locks the same table object the tag locks while incrementing.
        synchronized (hashtable) {
            hashtable.remove(event.getSession().getId());
            Integer integer = (Integer) hashtable.get(LIVECOUNTER);
            if (integer == null) return;
            int value = integer.intValue();
            if (value > 0) {
                hashtable.put(LIVECOUNTER, new Integer(value - 1));
            }
        }
    }

}
