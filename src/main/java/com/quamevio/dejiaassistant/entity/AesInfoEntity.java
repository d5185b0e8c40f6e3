/*
 * Models a reply whose items list carries versioned key data, next to the inherited status fields.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class AesInfoEntity  extends BaseEntity{

//	"data_string": "",
//            "msg": "",
//            "ret": "0",
//            "items": [{
//        "secure_key_data": "<SECURE_KEY_DATA>",
//                "key_version": "1"
//    },
//        {
//            "secure_key_data": "<SECURE_KEY_DATA>",
//                "key_version": "2"
//        }]


    public List<AesInfo> items;


    /**
     * The sample reply shows more than one entry, each with its own key_version, so the list can
     * hold several keys at once.
     */
    public static class AesInfo implements Serializable{
        public String secure_key_data;
        public String key_version;
    }
}
