/*
 * Models a reply whose items list holds delivery address records, next to the ret, msg and
 * data_string status fields inherited from BaseEntity. Every address field is a public String, so
 * codes such as addr_status and province_no stay as text and nothing here checks them.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class AddressEntity extends BaseEntity {
    private static final long serialVersionUID = -3542218997032312959L;

    public List<AddressItem> items;

    public static class AddressItem implements Serializable {
        private static final long serialVersionUID = -2164655748575984946L;

        public String addr_status;
        public String consign_addr;
        public String district;
        public String accepter;
        public String address_id;
        public String telephone;
        public String msp_id;
        public String mobilephone;
        public String email;
        public String post_code;
        public String province_lv1_name;
        public String province_lv2_name;
        public String choose_msp_name;
        public String province_no;

	}
}
