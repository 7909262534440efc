/*
 * Declares to the JSP translator a new TipoGara scripting variable, visible from the start tag
 * onward. Its name comes from the rowbeanname attribute, or is "rowBean" when that attribute is
 * omitted, the same default that WhileTipoGaraTag uses.
 */
package it.quamezo.pg.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class WhileTipoGaraTagExtraInfo extends TagExtraInfo{
	public VariableInfo[] getVariableInfo(TagData tagdata) {
        String rowBeanName = tagdata.getAttributeString("rowbeanname");
        if(rowBeanName == null) {
    	    rowBeanName = "rowBean";
        }
        String rowBeanClass = "it.quamezo.pg.TipoGara";
        return (new VariableInfo[] { 
        		new VariableInfo(rowBeanName, 
        				rowBeanClass, 
        				true, 
        				VariableInfo.AT_BEGIN) 
        		});
	}
}
