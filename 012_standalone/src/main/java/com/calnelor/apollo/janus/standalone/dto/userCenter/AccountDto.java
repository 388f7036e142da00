/*
 * Models one user account as a mutable bean used for JSON output and request binding. Fields
 * marked with View are written when a response is serialized with that view. Password is ignored
 * by Jackson, and salt, the creator and updater ids and names, and the password update time carry
 * no view mark. Equality and hashing rest on accountId alone, and the audit accessors implement
 * IOperator.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonView;
import com.calnelor.apollo.janus.standalone.dto.userCenter.domain.IOperator;
import com.calnelor.apollo.janus.standalone.dto.userCenter.view.View;

import java.util.Date;
import java.util.Objects;

import org.springframework.format.annotation.DateTimeFormat;

public class AccountDto implements IOperator {

    @JsonView(View.class)
    protected Long accountId;

    @JsonView(View.class)
    protected String email;

    /**
     * JsonIgnore on the field drops the whole property in both directions, so a JSON body cannot
     * set it and no JSON output shows it; only code or non-JSON binding reaches the setter.
     */
    @JsonIgnore
    protected String password;

    @JsonView(View.class)
    protected String telPhone;

    @JsonView(View.class)
    protected Integer status;

    @JsonView(View.class)
    protected String username;

    /**
     * With no view mark it is written by plain serialization, and under View only if the mapper
     * includes unmarked properties by default.
     */
    protected String salt;

    /**
     * JSON reads and writes use this pattern in GMT+8, while DateTimeFormat applies the same
     * pattern to bound request parameters, which are parsed in the server's default zone.
     */
    @JsonView(View.class)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    protected Date createTime;

    protected String createrId;

    protected String createrName;

    protected String updaterId;

    protected String updaterName;

    /**
     * Formatted and bound exactly like createTime.
     */
    @JsonView(View.class)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    protected Date updateTime;

    @JsonView(View.class)
    protected Boolean changePasswordFlag;

    /**
     * Has neither a view nor a format annotation, so when it is written it takes the mapper's
     * default date form.
     */
    protected Date pwdLastUpdateTime;

    @JsonView(View.class)
    protected Boolean doubleAuthFlag;

    @JsonView(View.class)
    protected Boolean bindAuthFlag;

    @JsonView(View.class)
    protected Integer passwdLength;

    /**
     * In View but without JsonFormat, so it is written in the mapper's default date form and not
     * in the pattern used for createTime.
     */
    @JsonView(View.class)
    protected Date lastLoginTime;


    public AccountDto() {
        super();
    }


    /**
     * Two accounts are equal only when they are of the exact same class and have the same
     * accountId, with every other field ignored; two accounts whose ids are both null count as
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Using getClass instead of instanceof keeps a subclass instance from matching an
        // AccountDto with the same id, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AccountDto that = (AccountDto) o;
        return Objects.equals(this.accountId, that.accountId);
    }

    /**
     * Hashes accountId alone so that it agrees with equals, so changing the id of an account held
     * in a HashSet or used as a map key leaves it unreachable there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.accountId);
    }


    /* setters */
    public void setAccountId(final Long accountId) {
        this.accountId = accountId;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setTelPhone(final String telPhone) {
        this.telPhone = telPhone;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public void setSalt(final String salt) {
        this.salt = salt;
    }

    /**
     * This and the other overridden audit accessors implement IOperator, so code typed against
     * that interface can stamp the creator, the updater and the times on an account.
     */
    @Override
    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }

    @Override
    public void setCreaterId(final String createrId) {
        this.createrId = createrId;
    }

    @Override
    public void setCreaterName(final String createrName) {
        this.createrName = createrName;
    }

    @Override
    public void setUpdaterId(final String updaterId) {
        this.updaterId = updaterId;
    }

    @Override
    public void setUpdaterName(final String updaterName) {
        this.updaterName = updaterName;
    }

    @Override
    public void setUpdateTime(final Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setChangePasswordFlag(final Boolean changePasswordFlag) {
        this.changePasswordFlag = changePasswordFlag;
    }

    public void setPwdLastUpdateTime(final Date pwdLastUpdateTime) {
        this.pwdLastUpdateTime = pwdLastUpdateTime;
    }

    public void setDoubleAuthFlag(final Boolean doubleAuthFlag) {
        this.doubleAuthFlag = doubleAuthFlag;
    }

    public void setBindAuthFlag(final Boolean bindAuthFlag) {
        this.bindAuthFlag = bindAuthFlag;
    }

    public void setPasswdLength(final Integer passwdLength) {
        this.passwdLength = passwdLength;
    }

    public void setLastLoginTime(final Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }




    /* getters */
    public Long getAccountId() {
        return accountId;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public Integer getStatus() {
        return status;
    }

    public String getUsername() {
        return username;
    }

    public String getSalt() {
        return salt;
    }

    @Override
    public Date getCreateTime() {
        return createTime;
    }

    @Override
    public String getCreaterId() {
        return createrId;
    }

    @Override
    public String getCreaterName() {
        return createrName;
    }

    @Override
    public String getUpdaterId() {
        return updaterId;
    }

    @Override
    public String getUpdaterName() {
        return updaterName;
    }

    @Override
    public Date getUpdateTime() {
        return updateTime;
    }

    public Boolean getChangePasswordFlag() {
        return changePasswordFlag;
    }

    public Date getPwdLastUpdateTime() {
        return pwdLastUpdateTime;
    }

    public Boolean getDoubleAuthFlag() {
        return doubleAuthFlag;
    }

    public Boolean getBindAuthFlag() {
        return bindAuthFlag;
    }

    public Integer getPasswdLength() {
        return passwdLength;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }
}
