/*
 * String helpers that pick one slash-separated segment out of a path.
 */
package com.calnelor.apollo.janus.standalone.utils;

import org.apache.commons.lang3.StringUtils;

public class SubStringUtil {

    /**
     * Returns the segment before the last one, e.g. "/a/b/c.txt" gives "b". It prints intermediate
     * indexes to stdout. A path with no slash throws StringIndexOutOfBoundsException.
     */
    public static String subString(String path ){
        System.out.println(path);
        System.out.println(path.lastIndexOf("/")-1);
        System.out.println(path.lastIndexOf("/", path.lastIndexOf("/")-1));



        String oo= path.substring(path.lastIndexOf("/", path.lastIndexOf("/")-1)+1);
        System.out.println(oo);
        System.out.println(oo.substring(0, oo.indexOf("/")));
        return oo.substring(0, oo.indexOf("/"));
    }


    /**
     * Returns the index-th segment, counted from the first slash and including its leading slash:
     * "/a/bc/d.txt" with 2 gives "/bc", and an index past the end gives "". When a slash exists,
     * text before the first slash is never returned.
     */
    public static String subWords(String path, int index){
        if(StringUtils.isBlank(path) || index < 1){
            return "";
        }
        int end ;
        int start;
        if(path.indexOf("/")  == -1) {
            start =  0;
        }else {
            start = path.indexOf("/") ;
        }
        if(path.indexOf("/", start+1)  == -1) {
            end =  path.length();
        }else {
            end = path.indexOf("/", start+1) ;
        }
        for (int i=1; i< index ; i++){
            start = end;
            if(path.indexOf("/", start+1)  == -1) {
                end =  path.length();
            }else {
                end = path.indexOf("/", start+1) ;
            }
        }
        return path.substring(start, end);
    }

    /**
     * Calls subWords on sample paths, including indexes past the last segment; the results are
     * discarded.
     */
    public static void main(String[] args) {
        subWords("/home/devuser/Desktop/1.txt", 2);
        subWords("/home/devuser/Desktop/1.txt", 3);
        subWords("/home/devuser/Desktop/1.txt", 4);
        subWords("/home/devuser/Desktop/1.txt", 5);
        subWords("/home/devuser/Desktop/1.txt", 6);
        subWords("http://localhost:6060/seller", 3);



    }
}
