package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.AddressInfo;

import java.util.List;

/**
 * The current user's saved addresses. Also cached as JSON under "cache_my_address_info".
 */
public class AddressInfoResponse extends BasicResponse {
    private List<AddressInfo> addressInfoList;

    public List<AddressInfo> getAddressInfoList() {
        return addressInfoList;
    }

    public void setAddressInfoList(List<AddressInfo> addressInfoList) {
        this.addressInfoList = addressInfoList;
    }
}
