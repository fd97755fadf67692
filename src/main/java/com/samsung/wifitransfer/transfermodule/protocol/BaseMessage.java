/*
 * Common base of the protocol messages: a guid and an integer type, which Gson writes under the
 * keys guid and type. ProtocolSerializer.deserialize reads type to choose the concrete class, so
 * each subclass fixes its type through this constructor.
 */
package com.samsung.wifitransfer.transfermodule.protocol;

import com.google.gson.annotations.SerializedName;

public abstract class BaseMessage implements IBaseMessage {

    //region Base info
    @SerializedName("guid")
    protected String mGuid;

    public String getGuid() {
        return mGuid;
    }

    public void setGuid(String guid) {
        this.mGuid = guid;
    }

    @SerializedName("type")
    protected int mType;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }
    //endregion

    public BaseMessage(String pGuid, int pType) {
        mGuid = pGuid;
        mType = pType;
    }

}
