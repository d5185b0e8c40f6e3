/*
 * Models a reply whose items list carries key material, next to the inherited status fields.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class AesBaseEntity extends BaseEntity {

//	"data_string": "",
//            "msg": "",
//            "ret": "0",
//            "items": [{
//        "secure_key": "<SECURE_KEY>",
//                "iv_vector": "<IV_VECTOR>",
//                "key_version": "1"
//    }]

    public List<AesBase> items;


    /**
     * Each entry keeps the key, the IV and its version as plain strings, with no decoding done in
     * this class.
     */
    public static class AesBase implements Serializable{
        public String secure_key;
        public String iv_vector;
        public String key_version;
    }
}
