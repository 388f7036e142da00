/*
 * main only builds a sample XML string and does nothing further with it.
 */
package com.calnelor.apollo.jx.utils;

public class XmlXJsonTool
{
    public static void main(String[] args) {
        // Under root, a flw element holds name, age and two instance_info elements. Each
        // instance_info has num, code and two instance children with ip and mask, so both
        // instance_info and instance appear as repeated siblings.
        String xml="<root>\n" +
                "    <flw>\n" +
                "    <name>aa</name>\n" +
                "    <age>22</age>\n" +
                "    <instance_info>\n" +
                "          <num>1</num>\n" +
                "           <code>0</code>\n" +
                "          <instance>\n" +
                "               <ip>10.1.1.2</ip>\n" +
                "               <mask>9999</mask>\n" +
                "         </instance>\n" +
                "         <instance>\n" +
                "               <ip>10.1.1.5</ip>\n" +
                "               <mask>717</mask>\n" +
                "         </instance>\n" +
                "    </instance_info>\n" +
                "    \n" +
                "    <instance_info>\n" +
                "          <num>2</num>\n" +
                "           <code>33</code>\n" +
                "          <instance>\n" +
                "               <ip>10.1.1.2</ip>\n" +
                "               <mask>9999</mask>\n" +
                "         </instance>\n" +
                "         <instance>\n" +
                "               <ip>10.1.1.9</ip>\n" +
                "               <mask>878</mask>\n" +
                "         </instance>\n" +
                "    </instance_info>\n" +
                "   </flw>\n" +
                "</root>";


    }
}
