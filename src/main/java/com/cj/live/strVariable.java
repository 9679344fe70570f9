/*
 * Tells the JSP container which scripting variable the tag defines: a String named by its id,
 * available after the tag.
 */
package com.cj.live;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class strVariable extends TagExtraInfo {

  public VariableInfo[] getVariableInfo(TagData tagData) {
    String id = tagData.getAttributeString("id");

    // Without an id, the count is printed instead.
    if (id == null) {
      return null;
    }

    VariableInfo info = new VariableInfo(id,"java.lang.String", true, VariableInfo.AT_END);
    return new VariableInfo[] { info };

  }

}
