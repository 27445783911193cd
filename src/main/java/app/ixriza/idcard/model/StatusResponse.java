/*
 * Gson model for id-card responses, holding only the "status" value the manager reports back.
 */
package app.ixriza.idcard.model;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
