/*
 * Parses a hard-coded purchaser invoice JSON sample and, when its invoice type is "s", renders the
 * invoice as flat key:value text and wraps it in a SOAP body fragment. main drives the path: the
 * JSON text goes through JacksonUtil twice, first into a generic JSONObject to reach the nested
 * purchaserInvoiceMain object, then into the PurchaserInvoiceMain domain type.
 * invokeJDEInvoicePool then calls formatConversion for the text and builds the XML around it. No
 * state is shared between the methods; each works only on its argument and its locals.
 */
package test;

import com.calnelor.apollo.core.domain.purchaserinvoicemain.PurchaserInvoiceMain;
import com.calnelor.apollo.utils.JacksonUtil;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class TestMain {

    public static void main(String[] args) {

        // The sample holds a purchaserInvoiceMain object and an empty purchaserInvoiceDetails
        // array; every \r\n sits between tokens, after a comma or a closing brace, so the parser
        // reads it as whitespace. Many fields are empty strings, authStatus among them, which
        // exercises the blank default in formatConversion.
        String msg = "{\"purchaserInvoiceMain\":{\"customizeRemark3\":\"\",\"scanDeductionImageUrl\":\"\",\"retreatStatus\":\"\",\"purchaserBankAccount\":\"\",\r\n" +
                "\"scanOrder\":0,\"taxDeclarationPeriod\":\"\",\"scanTime\":\"\",\"sellerAddress\":\"\",\"purchaserNo\":\"20000\",\"purchaserBankInfo\":\"\",\"sellerBankInfo\":\"\",\r\n" +
                "\"invoiceOrig\":\"2\",\"settlementMatchStatus\":\"2\",\"cipherText\":\"\",\"sellerAddrTel\":\"\",\"pdfPath\":\"\",\"taxBureauOpenType\":\"N\",\"invoiceType\":\"s\",\r\n" +
                "\"scanBatchNo\":\"\",\"invoiceNo\":\"35283389\",\"customizeRemark1\":\"\",\"redFlag\":\"\",\"customizeRemark2\":\"\",\"taxFlag\":\"0\",\"settlementNo\":\"\",\r\n" +
                "\"machineCode\":\"\",\"frozenUserName\":\"\",\"authRequestUserName\":\"\",\"frozenTime\":\"\",\"invoiceCode\":\"3100184130\",\r\n" +
                "\"purchaserName\":\"Sample Purchaser Corp\",\"purchaserBankName\":\"\",\"checkCode\":\"\",\"diffStatus\":\"\",\r\n" +
                "\"taxRate\":6.00,\"sellerTaxNo\":\"91000000000000000X\",\"diffTaxAmountFlag\":\"0\",\"taxInfoStatus\":\"2\",\r\n" +
                "\"purchaserTaxNo\":\"910000000000000000\",\"frozenStatus\":\"0\",\"exceptionFlag\":\"0\",\"checkerName\":\"\",\"paperDrewDate\":\"20190820\",\r\n" +
                "\"taxAmount\":25969.320000,\"sellerBankName\":\"\",\"scanInvoiceImageUrl\":\"\",\"status\":\"1\",\"retreatRemark\":\"\",\"invoicerName\":\"\",\"scanUserID\":\"\",\r\n" +
                "\"sellerName\":\"Sample Seller Corp\",\"frozenRemark\":\"\",\"verifyOperator\":\"系统\",\"sellerNo\":\"\",\"remark\":\"\",\"tenantCode\":\"DEMO\",\r\n" +
                "\"authTime\":\"\",\"purchaserAddress\":\"\",\"redNotificationNo\":\"\",\"authExceptionReason\":\"\",\"invoiceTag\":\"\",\"sellerTel\":\"\",\r\n" +
                "\"invoiceID\":\"rlHkyJxvfwM9hoyHz2aAvsZVd4RsZ8bugttkuA3/lGgJDDUuKQizVqrLyJho36cN\",\"authRoute\":\"\",\"originInvoiceCode\":\"\",\r\n" +
                "\"cashierName\":\"\",\"saleListFileFlag\":\"\",\"amountWithoutTax\":432822.030000,\"scanInfoStatus\":\"1\",\"authStatus\":\"\",\"originSettlementNo\":\"\",\r\n" +
                "\"purchaserTel\":\"\",\"sellerInfoStatus\":\"0\",\"authFlag\":\"\",\"taxFlagRemark\":\"\",\"EXT1\":\"\",\"EXT2\":\"\",\"EXT3\":\"\",\"originInvoiceNo\":\"\",\r\n" +
                "\"sellerBankAccount\":\"\",\"purchaserAddrTel\":\"\",\"auditStatus\":\"2\",\"amountWithTax\":458791.350000,\"logisticsStatus\":\"\"},\r\n" +
                "\"purchaserInvoiceDetails\":[]}";

        // First pass parses the whole text into a generic JSONObject only so the nested
        // purchaserInvoiceMain value can be picked out by key.
        JSONObject jsonObject = JacksonUtil.getInstance().fromJson(msg, JSONObject.class);
        // The cast assumes the nested value comes back as a JSONObject; any other type throws
        // ClassCastException out of main, and a missing key gives null, which fails on toString in
        // the next line.
        JSONObject purchaserInvoiceMainObj = (JSONObject)jsonObject.get("purchaserInvoiceMain");
        // Second pass turns the nested object back into text and binds it to PurchaserInvoiceMain,
        // so the sample's field names must match what that type's Jackson binding expects.
        PurchaserInvoiceMain purchaserInvoiceMain = JacksonUtil.getInstance().fromJson(purchaserInvoiceMainObj.toString(), PurchaserInvoiceMain.class);

        // Only invoice type "s" goes on to the SOAP step, and the sample's invoiceType is "s", so
        // this branch is taken; with the literal on the left, a null type skips the branch instead
        // of throwing.
        if("s".equals(purchaserInvoiceMain.getInvoiceType())){
            // invokeJDEInvoicePool is an instance method, so main needs an object of this class to
            // call it.
            TestMain testMethod = new TestMain();
            testMethod.invokeJDEInvoicePool(purchaserInvoiceMain);
        }
    }

    /**
     * Builds the SOAP body for a getInvoiceElement request: the flattened invoice text goes inside
     * the java:URLDefinition element and five empty description elements follow it. The fragment
     * declares none of the soapenv, orac or java prefixes it uses, so they must be bound by
     * whatever envelope surrounds it.
     */
    public void invokeJDEInvoicePool(PurchaserInvoiceMain purchaserInvoiceMain) {

        StringBuilder soapBodyXml = new StringBuilder("");
        try {
            // formatConversion runs before anything is appended, so if it throws, none of the XML
            // below is added and soapBodyXml stays empty.
            String result = formatConversion(purchaserInvoiceMain);
            // The invoice text goes between the URLDefinition tags exactly as formatConversion
            // returned it, `^ separators and colons included.
            soapBodyXml.append("<soapenv:Body><orac:getInvoiceElement>")
                    .append("<java:URLDefinition>").append(result).append("</java:URLDefinition>")
                    .append("<java:Description></java:Description><java:Description10></java:Description10><java:Description11></java:Description11>")
                    .append("<java:Description02></java:Description02><java:Description03></java:Description03>")
                    .append("</orac:getInvoiceElement></soapenv:Body>");
        } catch (Exception e) {

        }
    }

    /**
     * invoiceType:%s`^invoiceNo:%s`^invoiceCode:%s`^sellerTaxNo:%s`^sellerName:%s`^sellerAddrTel:%s`^sellerAddress:%s`^
     * sellerTel:%s`^sellerBankInfo:%s`^sellerBankName:%s`^sellerBankAccount:%s`^purchaserTaxNo:%s`^purchaserName:%s`^
     * purchaserAddrTel:%s`^purchaserAddress:%s`^purchaserTel:%s`^purchaserBankInfo:%s`^purchaserBankName:%s`^purchaserBankAccount:%s`^
     * amountWithoutTax:%s`^taxAmount:%s`^amountWithTax:%s`^paperDrewDate:%s`^remark:%s`^cashierName:%s`^checkerName:%s`^
     * invoicerName:%s`^settlementNo:%s`^status:%s`^originInvoiceNo:%s`^originInvoiceCode:%s`^
     * redNotificationNo:%s`^auditStatus:%s`^taxFlag:%s`^authStatus:%s`^authTime:%s`^taxDeclarationPeriod:%s`^invoiceOrig:%s`^
     * scanStatus:%s`^scanTime:%s`^scanDeductionImageUrl:%s`^scanInvoiceImageUrl:%s`^scanUserId:%s`^
     * sellerNo:%s`^purchaserNo:%s`^retreatStatus:%s`^tenantCode:%s
     */
    public String formatConversion(PurchaserInvoiceMain purchaserInvoiceMain) {
        // Pairs are written in the fixed order of the Javadoc above, each as key, colon and value,
        // joined by `^. Values go through StringBuilder.append, so a null getter result shows as
        // the text null, and an empty string leaves nothing after the colon, as in "remark:`^".
        StringBuilder stb = new StringBuilder();
        // With the sample this begins
        // "invoiceType:s`^invoiceNo:35283389`^invoiceCode:3100184130`^". taxFlag at the end of
        // this chain is always the literal 0, whatever getTaxFlag holds.
        stb.append("invoiceType:").append(purchaserInvoiceMain.getInvoiceType()).append("`^")
                .append("invoiceNo:").append(purchaserInvoiceMain.getInvoiceNo()).append("`^")
                .append("invoiceCode:").append(purchaserInvoiceMain.getInvoiceCode()).append("`^")
                .append("sellerTaxNo:").append(purchaserInvoiceMain.getSellerTaxNo()).append("`^")
                .append("sellerName:").append(purchaserInvoiceMain.getSellerName()).append("`^")
                .append("sellerAddrTel:").append(purchaserInvoiceMain.getSellerAddrTel()).append("`^")
                .append("sellerAddress:").append(purchaserInvoiceMain.getSellerAddress()).append("`^")
                .append("sellerTel:").append(purchaserInvoiceMain.getSellerTel()).append("`^")
                .append("sellerBankInfo:").append(purchaserInvoiceMain.getSellerBankInfo()).append("`^")
                .append("sellerBankName:").append(purchaserInvoiceMain.getSellerBankName()).append("`^")
                .append("sellerBankAccount:").append(purchaserInvoiceMain.getSellerBankAccount()).append("`^")
                .append("purchaserTaxNo:").append(purchaserInvoiceMain.getPurchaserTaxNo()).append("`^")
                .append("purchaserName:").append(purchaserInvoiceMain.getPurchaserName()).append("`^")
                .append("purchaserAddrTel:").append(purchaserInvoiceMain.getPurchaserAddrTel()).append("`^")
                .append("purchaserAddress:").append(purchaserInvoiceMain.getPurchaserAddress()).append("`^")
                .append("purchaserTel:").append(purchaserInvoiceMain.getPurchaserTel()).append("`^")
                .append("purchaserBankInfo:").append(purchaserInvoiceMain.getPurchaserBankInfo()).append("`^")
                .append("purchaserBankName:").append(purchaserInvoiceMain.getPurchaserBankName()).append("`^")
                .append("purchaserBankAccount:").append(purchaserInvoiceMain.getPurchaserBankAccount()).append("`^")
                .append("amountWithoutTax:").append(purchaserInvoiceMain.getAmountWithoutTax()).append("`^")
                .append("taxAmount:").append(purchaserInvoiceMain.getTaxAmount()).append("`^")
                .append("amountWithTax:").append(purchaserInvoiceMain.getAmountWithTax()).append("`^")
                .append("paperDrewDate:").append(purchaserInvoiceMain.getPaperDrewDate()).append("`^")
                .append("remark:").append(purchaserInvoiceMain.getRemark()).append("`^")
                .append("cashierName:").append(purchaserInvoiceMain.getCashierName()).append("`^")
                .append("checkerName:").append(purchaserInvoiceMain.getCheckerName()).append("`^")
                .append("invoicerName:").append(purchaserInvoiceMain.getInvoicerName()).append("`^")
                .append("settlementNo:").append(purchaserInvoiceMain.getSettlementNo()).append("`^")
                .append("status:").append(purchaserInvoiceMain.getStatus()).append("`^")
                .append("originInvoiceNo:").append(purchaserInvoiceMain.getOriginInvoiceNo()).append("`^")
                .append("originInvoiceCode:").append(purchaserInvoiceMain.getOriginInvoiceCode()).append("`^")
                .append("redNotificationNo:").append(purchaserInvoiceMain.getRedNotificationNo()).append("`^")
                .append("auditStatus:").append(purchaserInvoiceMain.getAuditStatus()).append("`^")
                .append("taxFlag:").append("0").append("`^");

        // authStatus is taken out of the chain because it needs a default: null, empty or
        // whitespace-only values, per StringUtils.isBlank, become "0". The sample's empty
        // authStatus yields "authStatus:0`^", while a value such as "1" passes through unchanged.
        String authStatus = purchaserInvoiceMain.getAuthStatus();
        if (StringUtils.isBlank(authStatus)) {
            authStatus = "0";
        }

        // The second half keeps the same order, and tenantCode closes the string with no `^ after
        // it, so splitting on `^ gives 47 pairs, 34 from the first chain and 13 from this one,
        // unless a value itself contains `^.
        stb.append("authStatus:").append(authStatus).append("`^")
                .append("authTime:").append(purchaserInvoiceMain.getAuthTime()).append("`^")
                .append("taxDeclarationPeriod:").append(purchaserInvoiceMain.getTaxDeclarationPeriod()).append("`^")
                .append("invoiceOrig:").append(purchaserInvoiceMain.getInvoiceOrig()).append("`^")
                .append("scanStatus:").append(purchaserInvoiceMain.getScanStatus()).append("`^")
                .append("scanTime:").append(purchaserInvoiceMain.getScanTime()).append("`^")
                .append("scanDeductionImageUrl:").append(purchaserInvoiceMain.getScanDeductionImageUrl()).append("`^")
                .append("scanInvoiceImageUrl:").append(purchaserInvoiceMain.getScanInvoiceImageUrl()).append("`^")
                .append("scanUserId:").append(purchaserInvoiceMain.getScanUserId()).append("`^")
                .append("sellerNo:").append(purchaserInvoiceMain.getSellerNo()).append("`^")
                .append("purchaserNo:").append(purchaserInvoiceMain.getPurchaserNo()).append("`^")
                .append("retreatStatus:").append(purchaserInvoiceMain.getRetreatStatus()).append("`^")
                .append("tenantCode:").append(purchaserInvoiceMain.getTenantCode());
        return stb.toString();
    }

}
