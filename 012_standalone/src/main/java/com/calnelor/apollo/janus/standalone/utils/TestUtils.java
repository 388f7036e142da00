/*
 * Walks a source folder recursively and rewrites each file in place. It removes swagger ApiModel
 * imports and annotations and turns each @ApiModelProperty(value = "...") line into a Javadoc
 * block holding that text. copy recurses into subfolders, read builds the changed line list, and
 * write overwrites the file with it, so each file is fully read before it is replaced.
 */
package com.calnelor.apollo.janus.standalone.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class TestUtils {

    public static void main(String[] args) {
        String folderPath = "D:\\pyt\\gateway\\janus-standalone\\src\\main\\java\\com\\xforceplus\\apollo\\janus\\standalone\\dto";
        copy(folderPath);
    }

    /**
     * folderPath plus the file name is the file's own path, so the output overwrites the input.
     * listFiles gives null for a missing folder or on an I/O error, and then nothing happens.
     */
    private static void copy(String folderPath){
        File folder = new File(folderPath);

        File[] files = folder.listFiles();
        if(files != null && files.length  >0){
            for (File file:files){
                if(file.isFile()){
                    // read
                    List<String> contents = read(file);
                    String fileName = folderPath +  File.separator + file.getName();
                    // write
                    write(fileName, contents);
                }else {
                    String folderChirenPath = folderPath +  File.separator + file.getName();
                    copy(folderChirenPath);
                }
            }
        }
    }


     /**
      * Replaces the file's content because append is false. An IOException is ignored, leaving no
      * sign of a failed write.
      */
     static void write(String fileName, List<String> stringList){

        File file = new File(fileName);

        try {
            org.apache.commons.io.FileUtils.writeLines(file, stringList, false);
        } catch (IOException e) {

        }

    }

    /**
     * Any exception while opening or reading ends the loop and returns the lines collected so far,
     * possibly none. The reader decodes UTF-8 with a 5*1024*1024-char buffer.
     */
    static List<String> read(File file){

        List<String> stringSet = new ArrayList<>();
        BufferedInputStream fis = null;
        BufferedReader reader = null;

        try {
            fis = new BufferedInputStream(new FileInputStream(file));
            // 指定读取编码
            reader = new BufferedReader(new InputStreamReader(fis, "utf-8"), 5 * 1024 * 1024);

            String line = "";
            while ((line = reader.readLine()) != null) {

                // Dropped lines are the two swagger imports and any line containing @ApiModel that
                // lacks the exact @ApiModelProperty(value = " prefix. This also drops
                // @ApiModelProperty lines written in other forms.
                if(line.equals("import io.swagger.annotations.ApiModel;")||
                        line.equals("import io.swagger.annotations.ApiModelProperty;") ||
                        line.indexOf("@ApiModel(value=\"") >-1 ||
                        line.indexOf("@ApiModel(\"") > -1 ||
                        (line.indexOf("@ApiModel") > -1 && line.indexOf("@ApiModelProperty(value = \"") == -1)){
                    continue;
                }else if(line.indexOf("@ApiModelProperty(value = \"") > -1){
                    stringSet.add("    /**");
                    line = line.replace("@ApiModelProperty(value = \"", " *").replace("\")","");
                    stringSet.add(line);
                    stringSet.add("     */");
                    continue;
                }else {
                    stringSet.add(line);
                }
            }

        } catch (FileNotFoundException e1) {
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } finally {

            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }

            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return stringSet;
    }



}
