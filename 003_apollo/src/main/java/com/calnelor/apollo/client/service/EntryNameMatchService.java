package com.calnelor.apollo.client.service;

import com.calnelor.apollo.components.zkh.bean.EntryNameMatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public interface EntryNameMatchService {

    /**
     * @Description: Excel转维护数据库文件
     * @param file
     */
    static List<EntryNameMatch> getAllByExcel(String file) {
        List<EntryNameMatch> list = new ArrayList<>();

        try {
            File file2 = new File(file);

            try (InputStream in = new FileInputStream(file2)) {

                Workbook rwb = null;
                rwb = WorkbookFactory.create(in);

                Sheet rs = rwb.getSheet("Sheet1");// 依赖默认的表名
                int clos = rs.getRow(0).getPhysicalNumberOfCells();
                int rows = rs.getLastRowNum();
                System.out.println("clos:" + clos + " rows:" + rows);
                for (int i = 1; i <= rows; i++) {
                    for (Row row : rs) {
                        for (Cell cell : row) {
                            cell.setCellType(CellType.STRING);
                        }
                    }
                    int j = 0;
                    String id = rs.getRow(i).getCell(j++).getStringCellValue();
                    String sku = rs.getRow(i).getCell(j++).getStringCellValue();
                    String wlmc = rs.getRow(i).getCell(j++).getStringCellValue();
                    String ggxh = rs.getRow(i).getCell(j++).getStringCellValue();
                    String mm = rs.getRow(i).getCell(j++).getStringCellValue();
                    String sh = rs.getRow(i).getCell(j++).getStringCellValue();
                    if (StringUtils.isBlank(sku) || StringUtils.isBlank(wlmc) || StringUtils.isBlank(sh)) {
                    } else {
                        list.add(new EntryNameMatch(sku,wlmc,ggxh,mm,sh));
                        System.out.println("id:" + id + "SKU:" + sku);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
