/*
 * Serializable ZookeeperData holder that pairs a customer number with a list of Penetration
 * entries. Both fields are plain references: the list is stored and returned exactly as given,
 * with no copying or null checks.
 */
package com.calnelor.apollo.zookeeper.model;

import java.util.List;

public class PenetrationPort extends ZookeeperData {
    private String customerNo;

    public PenetrationPort() {
    }

    public PenetrationPort(List<Penetration> penetrations, String customerNo) {
        this.penetrations = penetrations;
        this.customerNo = customerNo;
    }

    public List<Penetration> getPenetrations() {
        return penetrations;
    }

    public void setPenetrations(List<Penetration> penetrations) {
        this.penetrations = penetrations;
    }

    private List<Penetration> penetrations;

    public String getCustomerNo() {
        return customerNo;
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }


}
