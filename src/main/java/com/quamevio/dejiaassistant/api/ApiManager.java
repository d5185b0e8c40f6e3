/*
 * Gives out one shared object per server API area. getInstance returns a single ApiManager. Each
 * getter creates its implementation on the first call and returns that same object on later calls.
 * Callers see only the type that the getter returns. The concrete classes (ContractApiImpl,
 * ApiServiceImpl, AppApi, ShopService, MemberRecordApiImpl, CommonApi, SystemApi, ComplainApi) are
 * chosen only here.
 */
package com.quamevio.dejiaassistant.api;

import com.quamevio.dejiaassistant.api2.ApiServiceImpl;
import com.quamevio.dejiaassistant.api2.AppApi;
import com.quamevio.dejiaassistant.api2.CommonApi;
import com.quamevio.dejiaassistant.api2.ComplainApi;
import com.quamevio.dejiaassistant.api2.ContractApiImpl;
import com.quamevio.dejiaassistant.api.impl.MemberRecordApiImpl;
import com.quamevio.dejiaassistant.api2.ShopService;
import com.quamevio.dejiaassistant.api2.SystemApi;

public class ApiManager {
    /**
     * Created inside getInstance while holding the class lock. The second null check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    private static ApiManager instance;
    /**
     * This field has no access modifier, so other classes in this package can read or replace it
     * without going through getContractApi. The same holds for memberSupport and sessionApi.
     */
    CommonApi contractApi;
    ComplainApi memberSupport;
    private HomepageApi homepageApi;
    private MallApi mallApi;
    SystemApi sessionApi;
    private ContractApi contractApiAlt;
    private MemberRecordApi memberRecordApi;
    private MemberApi memberApi;

    private ApiManager() {

    }

    public static ApiManager getInstance() {
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the CommonApi object. The ContractApi interface is returned by getContractApiAlt.
     */
    public CommonApi getContractApi() {
        if (contractApi == null) {
            contractApi = new CommonApi();
        }
        return contractApi;
    }

    public ContractApi getContractApiAlt() {
        if (contractApiAlt == null) {
            contractApiAlt = new ContractApiImpl();
        }
        return contractApiAlt;
    }

    public SystemApi getSessionApi() {
        if (sessionApi == null) {
            sessionApi = new SystemApi();
        }
        return sessionApi;
    }

    public ComplainApi getMemberSupport() {
        if (memberSupport == null) {
            memberSupport = new ComplainApi();
        }
        return memberSupport;
    }

    public MemberRecordApi getMemberRecordApi() {
        if (memberRecordApi == null) {
            memberRecordApi = new MemberRecordApiImpl();
        }
        return memberRecordApi;
    }

    public MemberApi getMemberApi() {
        if (memberApi == null) {
            memberApi = new ApiServiceImpl();
        }
        return memberApi;
    }

    public HomepageApi getHomepageApi() {
        if (homepageApi == null) {
            homepageApi = new AppApi();
        }
        return homepageApi;
    }

    public MallApi getMallApi() {
        if (mallApi == null) {
            mallApi = new ShopService();
        }
        return mallApi;
    }
}
