package com.quamevio.dejiaassistant.api;

import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.storage.XmppAccounts;

/**
 * Each method reports its result through the RequestCallback passed in, not a return value.
 * ApiManager supplies ContractApiImpl as the implementation.
 */
public interface ContractApi {
    /**
     * Interface fields are static final, so this URL is fixed once the interface initializes. A
     * later change to aspfUrl does not reach it.
     */
    String contractPath = XmppAccounts.aspfUrl + "/contract";

    void fetchContract(RequestCallback cb);

    void fetchContractById(RequestCallback cb, String id);

    void fetchContractByIdAndKey(RequestCallback cb, String id, String key);

    void fetchContractPage(RequestCallback cb, String filter, String key, int page, int pageSize);

    void fetchContractByFilter(RequestCallback cb, String id, String key, String nameSpace);

    void fetchContractsByFilterPage(RequestCallback cb, String filter, String key, String nameSpace, int page);

    void submitContract(RequestCallback cb, String info, String power, String time,
                        String name, String idCard, String address, String serviceTel, String startTime, String uptime);

    void submitContractDetail(RequestCallback cb, String info, String power, String stime, String etime,
                              String address, String telephone, String name, String identify, String done, String pusername);

    void cancelContract(RequestCallback cb);

    void cancelContractById(RequestCallback cb, String id);

    void cancelContractByIdAndKey(RequestCallback cb, String id, String key);

    void cancelContractByFilter(RequestCallback cb, String filter, String key, String nameSpace);

    void cancelContractPage(RequestCallback cb, String filter, String key, String nameSpace, int page);

    void renewContract(RequestCallback cb, String filter, String key, String nameSpace);

}
