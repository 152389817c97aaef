package com.zalbera.isharent.vo;

/**
 * Reply to a check-code request (SMS or phone call) carrying the id of the code sent,
 * which the validation call posts back as mobile_check_code_id.
 */
public class CheckMobileResponse extends BasicResponse {
    private String codeId;

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }
}
