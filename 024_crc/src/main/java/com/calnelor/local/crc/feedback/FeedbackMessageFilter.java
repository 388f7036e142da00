/*
 * Decides whether a message passes a configured whitelist and blacklist: permitAll is true only
 * when the whitelist is empty, holds "*" or holds the message, and the blacklist holds neither "*"
 * nor the message.
 */
package com.calnelor.local.crc.feedback;

import com.google.common.collect.Sets;
import com.calnelor.local.base.util.XStringUtils;

import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import org.springframework.beans.factory.InitializingBean;

@Getter
@Setter
public class FeedbackMessageFilter implements InitializingBean {

    private Set<String> blacklist;
    private Set<String> whitelist;

    public boolean permitAll(String message){
        return doValidation(message);
    }

    /**
     * @return true 表示消息在白名单内且不在黑名单中
     */
    protected boolean doValidation(String message){
        // Example: whitelist {"A"} with an empty blacklist admits "A" and rejects "B"; a blacklist
        // of {"*"} rejects every message.
        return inWhitelist(message) && !inBlacklist(message);
    }


    protected boolean inBlacklist(String message){
        if(blacklist.isEmpty()){
            return false;
        }

        if(blacklist.contains("*")){
            return true;
        }

        return blacklist.contains(message);
    }

    protected boolean inWhitelist(String message){
        return whitelist.isEmpty() || whitelist.contains("*") || whitelist.contains(message);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        this.blacklist = trimPunctuation(this.blacklist);
        this.whitelist = trimPunctuation(this.whitelist);
    }

    protected Set<String> trimPunctuation(Set<String> orgiSets){
        if(null == orgiSets){
            return Sets.newHashSet();
        }

        if(orgiSets.isEmpty()){
            return orgiSets;
        }

        // Entries that map to the same trimmed string merge into one element of the new set.
        return orgiSets.stream().map(XStringUtils::trimPunctuation).collect(Collectors.toSet());
    }

}
