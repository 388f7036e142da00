/*
 * Extends the token user with the company and organization sets of a logged-in user. Reading JSON
 * ignores unknown properties, and writing omits null fields, and the org sets appear under the
 * UserInfo view. currentOrgs is stored as given but is read through a filter based on the
 * inherited getFilteringOrgCodes.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonView;
import com.calnelor.apollo.janus.standalone.dto.userCenter.domain.IAuthorizedUser;
import com.calnelor.apollo.janus.standalone.dto.userCenter.domain.Org;
import com.calnelor.apollo.janus.standalone.dto.userCenter.domain.view.UserView;

import java.util.Set;

import org.springframework.util.CollectionUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AuthorizedUser<O extends Org<O>, R extends TokenRole> extends TokenUser<R> implements IAuthorizedUser<O, R> {

    /**
     * The view mark is on the field; because null fields are omitted, an unset company set is
     * missing from the JSON rather than written as null.
     */
    @JsonView(UserView.UserInfo.class)
    protected Set<O> companies;

    @JsonView(UserView.UserInfo.class)
    protected Set<O> parentOrgs;

    /** 当前登录用户所属机构 */
    protected Set<O> currentOrgs;

    @JsonView(UserView.UserInfo.class)
    protected Set<O> relatedCompanies;

    public AuthorizedUser(){
        super();
    }

    @Override
    public Set<O> getCompanies() {
        return companies;
    }

    @Override
    public Set<O> getParentOrgs() {
        return parentOrgs;
    }

    /**
     * Returns the stored set untouched when getFilteringOrgCodes yields null or an empty set;
     * otherwise it returns whatever the inherited getFilteredOrgs builds from that set and those
     * codes. Jackson writes through this getter, so the JSON carries the filtered result.
     */
    @Override
    @JsonView(UserView.UserInfo.class)
    public Set<O> getCurrentOrgs() {
        Set<String> filteringOrgCodes = getFilteringOrgCodes();
        if (CollectionUtils.isEmpty(filteringOrgCodes)) {
            return currentOrgs;
        }
        return getFilteredOrgs(currentOrgs, filteringOrgCodes);
    }

    @Override
    public Set<O> getRelatedCompanies() {
        return relatedCompanies;
    }

    /**
     * Prints the stored currentOrgs field rather than the filtered getter value, and leaves out
     * relatedCompanies.
     */
    @Override
    public String toString() {
        return "AuthorizedUser{" +
                "id=" + id +
                ", loginId='" + loginId + '\'' +
                ", tenantId=" + tenantId +
                ", clientId=" + clientId +
                ", tenantCode='" + tenantCode + '\'' +
                ", tenantName='" + tenantName + '\'' +
                ", accountId=" + accountId +
                ", username='" + username + '\'' +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                ", userCode='" + userCode + '\'' +
                ", tenantIds=" + tenantIds +
                ", companies=" + companies +
                ", roles=" + roles +
                ", parentOrgs=" + parentOrgs +
                ", resourceCodes=" + resourceCodes +
                ", currentOrgs=" + currentOrgs +
                ", token='" + token + '\'' +
                '}';
    }

    public void setCompanies(final Set<O> companies) {
        this.companies = companies;
    }

    public void setParentOrgs(final Set<O> parentOrgs) {
        this.parentOrgs = parentOrgs;
    }

    /**
     * Stores the set as passed; filtering is applied only when it is read.
     */
    public void setCurrentOrgs(final Set<O> currentOrgs) {
        this.currentOrgs = currentOrgs;
    }

    public void setRelatedCompanies(final Set<O> relatedCompanies) {
        this.relatedCompanies = relatedCompanies;
    }
}
