/*
 * Carries a snapshot of host and JVM figures (start time, OS, CPU, memory, disk, active threads
 * and IP address) as plain strings that are set, read and printed but never computed or checked
 * here, so units and number formatting are left to whoever fills them.
 */
package com.calnelor.apollo.janus.standalone.entity;

/**
 * Each figure is independent text: nothing keeps used plus available equal to the maximum for
 * system memory, disk or JVM memory, and nothing checks that any value is numeric.
 */
public class SystemInfo {

  /**开始时间**/
  private String startTime;
  /**操作系统**/
  private String os;
  /**cpu核数**/
  private String cpuCore;
  /**cpu系统使用率**/
  private String cpuSysUseRate;

  /**cpu用户使用率**/
  private String cpuUserUseRate;

  /**Java版本**/
  private String javaVersion;

  /**系统总内存**/
  private String memMax;
  /**系统已使用内存**/
  private String memUsed;
  /**系统可用内存**/
  private String memAva;

  /**磁盘大小**/
  private String diskMax;
  /**磁盘可用**/
  private String diskAva;

  /**磁盘已使用**/
  private String diskUsed;

  /**JVM最大内存**/
  private String memJavaMax;
  /**JVM已使用内存**/
  private String memJavaUsed;

  /**JVM可用内存**/
  private String memJavaAva;

  /**活动线程**/
  private String activeThreads;

  /**IP地址**/
  private String ipAddress;

  /**
   * Returned exactly as stored; no date parsing or time-zone handling happens here.
   */
  public String getStartTime() {
    return startTime;
  }

  public String getOs() {
    return os;
  }

  public String getCpuCore() {
    return cpuCore;
  }

  /**
   * The system and user CPU rates are stored separately, and their sum is neither computed nor
   * bounded here.
   */
  public String getCpuSysUseRate() {
    return cpuSysUseRate;
  }

  public String getCpuUserUseRate() {
    return cpuUserUseRate;
  }

  public String getJavaVersion() {
    return javaVersion;
  }

  public String getMemMax() {
    return memMax;
  }

  public String getMemUsed() {
    return memUsed;
  }

  public String getMemAva() {
    return memAva;
  }

  public String getDiskMax() {
    return diskMax;
  }

  public String getDiskAva() {
    return diskAva;
  }

  public String getDiskUsed() {
    return diskUsed;
  }

  public String getMemJavaMax() {
    return memJavaMax;
  }

  public String getMemJavaUsed() {
    return memJavaUsed;
  }

  public String getMemJavaAva() {
    return memJavaAva;
  }

  /**
   * Stored as a string like every other figure, so callers that need a count must parse it
   * themselves.
   */
  public String getActiveThreads() {
    return activeThreads;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  public void setOs(String os) {
    this.os = os;
  }

  public void setCpuCore(String cpuCore) {
    this.cpuCore = cpuCore;
  }

  public void setCpuSysUseRate(String cpuSysUseRate) {
    this.cpuSysUseRate = cpuSysUseRate;
  }

  public void setCpuUserUseRate(String cpuUserUseRate) {
    this.cpuUserUseRate = cpuUserUseRate;
  }

  public void setJavaVersion(String javaVersion) {
    this.javaVersion = javaVersion;
  }

  public void setMemMax(String memMax) {
    this.memMax = memMax;
  }

  public void setMemUsed(String memUsed) {
    this.memUsed = memUsed;
  }

  public void setMemAva(String memAva) {
    this.memAva = memAva;
  }

  public void setDiskMax(String diskMax) {
    this.diskMax = diskMax;
  }

  public void setDiskAva(String diskAva) {
    this.diskAva = diskAva;
  }

  public void setDiskUsed(String diskUsed) {
    this.diskUsed = diskUsed;
  }

  public void setMemJavaMax(String memJavaMax) {
    this.memJavaMax = memJavaMax;
  }

  public void setMemJavaUsed(String memJavaUsed) {
    this.memJavaUsed = memJavaUsed;
  }

  public void setMemJavaAva(String memJavaAva) {
    this.memJavaAva = memJavaAva;
  }

  public void setActiveThreads(String activeThreads) {
    this.activeThreads = activeThreads;
  }



  public String getIpAddress() {
    return ipAddress;
  }

  public void setIpAddress(String ipAddress) {
    this.ipAddress = ipAddress;
  }

  /**
   * Prints all seventeen fields in declaration order, each wrapped in single quotes, so a field
   * that was never set shows as 'null'.
   */
  @Override
  public String toString() {
    return "SystemInfo{" +
        "startTime='" + startTime + '\'' +
        ", os='" + os + '\'' +
        ", cpuCore='" + cpuCore + '\'' +
        ", cpuSysUseRate='" + cpuSysUseRate + '\'' +
        ", cpuUserUseRate='" + cpuUserUseRate + '\'' +
        ", javaVersion='" + javaVersion + '\'' +
        ", memMax='" + memMax + '\'' +
        ", memUsed='" + memUsed + '\'' +
        ", memAva='" + memAva + '\'' +
        ", diskMax='" + diskMax + '\'' +
        ", diskAva='" + diskAva + '\'' +
        ", diskUsed='" + diskUsed + '\'' +
        ", memJavaMax='" + memJavaMax + '\'' +
        ", memJavaUsed='" + memJavaUsed + '\'' +
        ", memJavaAva='" + memJavaAva + '\'' +
        ", activeThreads='" + activeThreads + '\'' +
        ", ipAddress='" + ipAddress + '\'' +
        '}';
  }

  public static void main(String[] args) {
  }
}
