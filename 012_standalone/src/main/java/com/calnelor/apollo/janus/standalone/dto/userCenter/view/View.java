/*
 * Empty marker interfaces whose inheritance forms a tag hierarchy: Internal extends Public, and
 * Info extends List, Page and Tree.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter.view;

public interface View {

    public interface Public extends View {

    }

    public interface Internal extends Public {

    }

    public interface List extends View {

    }

    public interface Page extends View {

    }

    public interface Info extends List, Page, Tree {

    }

    public interface Tree extends View{

    }

}
