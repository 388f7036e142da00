/*
 * Classifies an invoice code into an InvoiceType from its length, certain characters and its last
 * two digits. checkType builds a method name from the code length and calls it by reflection. The
 * 12-digit handler dispatches again on the first character, so only check10CodeType,
 * check12CodeType0Ex and check12CodeType1Ex decide a type. A length or first character with no
 * matching method, including a renamed handler, is caught and gives UNKNOW with a warning.
 */
package com.calnelor.apollo.utils.business;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 *   * 发票校验类.
 * 
 * </pre>
 */
public class InvoiceChecker {

    /** 日志记录器 */
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * 隐藏构造函数
     */
    private InvoiceChecker() {
    }
    
    /**
     * 创建一个新的发票检测者实例
     */
    public static InvoiceChecker build() {
        // Each call returns a new instance that holds no state beyond its logger.
        return new InvoiceChecker();
    }

    /**
     * 检查发票代码的长度并且计算出发票类型
     */
    public InvoiceType checkType(String invoiceCode) {
        // StringUtils.length returns 0 for null, so null looks up check0CodeType, finds nothing
        // and gives UNKNOW.
        int size = StringUtils.length(invoiceCode);
        InvoiceType type;
        try {
            // forceAccess true lets the lookup reach the protected handlers. E.g. a 10-character
            // code calls check10CodeType; an 11-character code finds no method.
            type = (InvoiceType) MethodUtils.invokeMethod(this, true, "check" + size + "CodeType", new Object[] {invoiceCode}, 
                new Class[] {String.class});
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            logger.warn("{} 发票类型解析失败", invoiceCode, e);
            type = InvoiceType.UNKNOW;
        }
        return type;
    }
    /**
     * 检查10位发票代码的发票种类
     * @param invoiceCode 10位发票代码
     * @return 发票种类
     */
    protected InvoiceType check10CodeType(String invoiceCode) {
        // Index 7 is the eighth character; e.g. "1234567800" has '8' there and yields UNKNOW.
        char eighthChar = invoiceCode.charAt(7);
        InvoiceType type = null;
        switch (eighthChar)
        {
            case '1':
            case '5':
                type = InvoiceType.SPECIAL_INVOICE;
                break;
            case '3':
            case '6':
                type = InvoiceType.PLAIN_INVOICE;
                break;
            case '2':
            case '7':
                type = InvoiceType.FREIGHT_SPECIAL_INVOICE;
                break;
            default:
                type = InvoiceType.UNKNOW;
                break;
        }
        return type;
    }
    /**
     * 检查12位发票代码
     * @param invoiceCode 12位发票代码
     * @return 发票种类
     */
    protected InvoiceType check12CodeType(String invoiceCode) {
        InvoiceType type = null;
        // A leading '0' dispatches to check12CodeType0Ex and '1' to check12CodeType1Ex; any other
        // first character has no handler and gives UNKNOW.
        char firstChar = invoiceCode.charAt(0);
        try {
            type = (InvoiceType) MethodUtils.invokeMethod(this, true, 
                "check12CodeType" + firstChar + "Ex", new Object[] {invoiceCode}, new Class[] {String.class});
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // An exception thrown inside the handler arrives as InvocationTargetException and also
            // gives UNKNOW.
            logger.warn("{} 发票类型解析失败", invoiceCode, e);
            type = InvoiceType.UNKNOW;
        }
        return type;
    }
    
    /**
     * 检查12位发票代码首位以0开头的发票种类
     * @param invoiceCode 12位发票代码
     * @return 发票种类
     */
    protected InvoiceType check12CodeType0Ex(String invoiceCode) {
        InvoiceType type = null;
        // Index 10 onward is the last two characters; e.g. "031001700311" ends in "11", an
        // electronic plain invoice.
        String suffix = StringUtils.substring(invoiceCode, 10);
        switch (suffix)
        {
            case "11":
                type = InvoiceType.ELECTRONIC_PLAIN_INVOICE;
                break;
            case "12":
                type = InvoiceType.TOLL_ELECTRONIC_ORDINARY_INVOICE;
                break;
            case "04":
            case "05":
                type = InvoiceType.FOLD_PLAIN_INVOICE;
                break;
            case "06": 
            case "07":
                type = InvoiceType.ROLL_PLAIN_INVOICE;
                break;
            default:
                type = InvoiceType.UNKNOW;
                break;
        }
        return type;
    }
    /**
     * 检查12位发票代码首位以1开头的发票种类
     * @param invoiceCode 12位发票代码
     * @return 发票种类
     */
    protected InvoiceType check12CodeType1Ex(String invoiceCode) {
        InvoiceType type = null;
        char eighthChar = invoiceCode.charAt(7);
        String suffix = StringUtils.substring(invoiceCode, 10);
        // The eighth-character test runs first, so a '2' there means a motor vehicle invoice
        // whatever the suffix.
        if ('2' == eighthChar) {
            type = InvoiceType.MOTOR_VEHICLES_UNIFORM_INVOICE;
        } else if (StringUtils.equals(suffix, "17")) {
            type = InvoiceType.USED_CAR_SALES_UNIFORM_INVOICE;
        } else if (StringUtils.equals(suffix, "26")) {
            type = InvoiceType.COLUMN_INVOICE;    
        } else {
            type = InvoiceType.UNKNOW;
        }
        return type;
    }
    
    /**
     * 主入口方法
     */
    public static void main(String[] args) {
        // Prints UNKNOW for the first code and ELECTRONIC_PLAIN_INVOICE for the second, both
        // through toString.
        InvoiceChecker checker = build();
        InvoiceType type = checker.checkType("1234567800");
        System.out.println(type);
        type = checker.checkType("031001700311");
        System.out.println(type);        
    }
}
