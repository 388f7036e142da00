/*
 * Factory that builds pooled HtmlUnit drivers. For each new driver, create copies four classpath
 * resources into the working directory, opens the copied jsonxml.html from there, and waits for
 * its background scripts. wrap puts each driver in a DefaultPooledObject so the pool can track it.
 */
package org.openqa.selenium.htmlunit;

import com.calnelor.apollo.jx.utils.JsonXmlUtils;
import com.calnelor.apollo.utils.ErrorUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.openqa.selenium.WebDriver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultPooledJsonXmlFactory extends BasePooledObjectFactory<WebDriver> {
  private final static Logger log = LoggerFactory.getLogger(DefaultPooledJsonXmlFactory.class);

  @Override
  public WebDriver create() throws Exception {
    // The true argument turns on JavaScript in the HtmlUnit browser.
    WebDriver webDriver = new HtmlUnitDriver(true);
    try {
      // The copies are written before the page load, so the files sit beside the page in the same
      // directory.
      copyFile("jsonxml.html");
      copyFile("jkl-dumper.js");
      copyFile("jquery.min.js");
      copyFile("ObjTree.js");

      // The canonical path of an empty File is the working directory, the same place copyFile
      // writes to.
      webDriver.get(new File(new File("").getCanonicalPath(), "jsonxml.html").toURI().toString());
      ((HtmlUnitDriver) webDriver).getWebClient().waitForBackgroundJavaScript(10000L);
    } catch (Exception ex) {
      // If setup fails, the driver is quit and the exception rethrown, so the pool gets no
      // half-loaded driver.
      log.error(ErrorUtil.getStackMsg(ex));
      webDriver.quit();
      throw ex;
    }
    return webDriver;
  }


  /**
   * Errors here are logged and not rethrown, so create goes on to the page load even if a copy
   * failed.
   */
  private void copyFile(String fileName) {
    try {
      File file = new File("");
      String filePath = file.getCanonicalPath();
      log.info("~~~~~~" + filePath);

      InputStream in = JsonXmlUtils.class.getClassLoader().getResourceAsStream(fileName);
      String content = IOUtils.toString(in, "utf-8");
      // FileOutputStream replaces any existing file, so each create rewrites the copy.
      OutputStream out = new FileOutputStream(filePath + File.separator + fileName);
      IOUtils.write(content, out);
      out.flush();
      out.close();
    } catch (Exception ex) {
      log.error(ErrorUtil.getStackMsg(ex));
    }
  }

  /**
   * Use the default PooledObject implementation.
   */
  @Override
  public PooledObject<WebDriver> wrap(WebDriver webDriver) {
    return new DefaultPooledObject<WebDriver>(webDriver);
  }
}
