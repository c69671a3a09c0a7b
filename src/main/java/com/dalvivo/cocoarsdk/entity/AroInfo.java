/*
 * Holds the description of one AR content item, mostly as string fields, and lets Android pass it
 * between components through a Parcel. writeToParcel writes the fields in a fixed order, and the
 * Parcel constructor reads them back in that same order. CREATOR calls that constructor when the
 * platform rebuilds an object, so the write list and the read list must stay in step. Identity
 * rests on aroId alone, because equals and hashCode look at nothing else. Flags and counters are
 * strings such as "0" and "1", and several start with defaults from field initializers or the
 * no-argument constructor.
 */
package com.dalvivo.cocoarsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ClassName:AROInfo Function: 自定义AR内容类型
 */
public class AroInfo implements Parcelable {

    /**
     * Required by the Parcelable contract; the platform calls it to rebuild single objects and
     * arrays of them.
     */
    public static final Creator<AroInfo> CREATOR = new Creator<AroInfo>() {
        @Override
        public AroInfo createFromParcel(Parcel in) {
            return new AroInfo(in);
        }

        @Override
        public AroInfo[] newArray(int size) {
            // Returns an array of nulls of the requested length for the platform to fill.
            return new AroInfo[size];
        }
    };
    /**
     * An int that neither writeToParcel nor the Parcel constructor touches, so a rebuilt object
     * holds 0 here. toString still prints it.
     */
    public int isTransparent;
    /**
     * Aro ID
     */
    public String aroId;
    /**
     * Aro name
     */
    public String aroName;
    /**
     * Aro type 1：Text 3：3D 4：Image 5：Audio 100：video. 6:静态物体识别
     */
    public String aroType;
    /**
     * 应答URL
     */
    public String aroURL;
    /**
     * Thumbnails URL
     */
    public String thumbnailURL;
    /**
     * 播放时间
     */
    public String duration;
    /**
     * 跳转地址
     */
    public String linkAddress;
    /**
     * 转发消息
     */
    public String linkMessage;
    /**
     * 发送GPS信息通知
     */
    public String snsMessage;
    /**
     * 通知需求（谁的位置が更新されました）
     */
    public String releaseTo;
    /**
     * 评论
     */
    public String comment;
    /**
     * 更新时间
     */
    public String updateTime;
    /**
     * 分享标记
     */
    public String isShare;
    /**
     * 公开标记
     */
    public String isPublic;
    /**
     * 删除标记
     */
    public String isDelete;
    /**
     * 最後播放日時
     */
    public String lastPlayTime;
    /**
     * Aro的展示方式，0:上下文中，1:全屏
     */
    public String displayWay = "1";
    /**
     * Aro显示文本
     */
    public String displayText;
    /**
     * 音频文件的Album参数
     */
    public String album;
    /**
     * 音频文件的Song参数
     */
    public String songName;
    /**
     * 创建时间
     */
    public String sendTime;
    /**
     * 音频文件的Artist参数
     */
    public String artist;
    /**
     * 是否保存履歴
     */
    public String isSaveHistory;
    /**
     * 通过WebView或者直接打开浏览的方式
     */
    public String openLinkMode;
    /**
     * 推送总次数
     */
    public String pushCount;
    /**
     * 未读推送content总数
     */
    public String unreadPushCount;
    /**
     * 是否已发送:发送完成后更新为1
     */
    public String sendFlag = "";
    /**
     * AR图片名称
     */
    public String imageNames;
    /**
     * 拍摄快照标记:0默认值，拍摄后置为新快照最大id 没有发生变化时 提示没有新快照
     */
    public String bownow = "0";
    /**
     * 暂时关联的marker
     */
    public String markerId = "";
    /**
     * GPSソートaro标记
     */
    public String gps = "0";
    /**
     * Stanlly关联Id判断，0 为非2C Stanlly
     */
    public String stanlly = "0";
    /**
     * 扩大缩小倍数
     */
    public String magnification = "1";
    /**
     * Target对应Aro
     */
    public String targetId;
    /**
     * 选项对应Aro
     */
    public String optionId;
    /**
     * The only int field that travels through the Parcel. It is written with writeInt between
     * optionId and parentAroId.
     */
    public int videoLoop;
    public String parentAroId;
    public String linkImage;
    /**
     * aro生效开始时间
     */
    public String effectiveStartDate;
    /**
     * aro生效结束时间
     */
    public String effectiveEndDate;
    public String videoStream = "0";
    /**
     * Like isTransparent, this field is left out of the Parcel, so it is null after a rebuild.
     * Within this class only toString reads it.
     */
    public String user_id;

    /**
     * Sets the default flags for a new item. Together with the field initializers, a fresh object
     * starts shared, public and not deleted, saves history and has push counts of "0". It also has
     * displayWay "1", magnification "1", and gps, bownow, stanlly and videoStream "0".
     */
    public AroInfo() {
        isShare = "1";
        isPublic = "1";
        isDelete = "0";
        pushCount = "0";
        unreadPushCount = "0";
        isSaveHistory = "1";
    }

    /**
     * Field initializers run first, then each read here overwrites them with whatever was written,
     * including null strings. Defaults such as displayWay "1" therefore survive only if that value
     * was actually written. The reads must match writeToParcel one for one, because dropping or
     * reordering a line shifts every later field onto the wrong value.
     */
    public AroInfo(Parcel in) {
        aroId = in.readString();
        aroName = in.readString();
        aroType = in.readString();
        aroURL = in.readString();
        thumbnailURL = in.readString();
        duration = in.readString();
        linkAddress = in.readString();
        linkMessage = in.readString();
        snsMessage = in.readString();
        releaseTo = in.readString();
        comment = in.readString();
        updateTime = in.readString();
        isShare = in.readString();
        isPublic = in.readString();
        isDelete = in.readString();
        lastPlayTime = in.readString();
        displayText = in.readString();
        album = in.readString();
        songName = in.readString();
        sendTime = in.readString();
        artist = in.readString();
        isSaveHistory = in.readString();
        openLinkMode = in.readString();
        pushCount = in.readString();
        unreadPushCount = in.readString();
        sendFlag = in.readString();
        imageNames = in.readString();
        bownow = in.readString();
        markerId = in.readString();
        gps = in.readString();
        stanlly = in.readString();
        magnification = in.readString();
        targetId = in.readString();
        optionId = in.readString();
        // Uses readInt rather than readString because videoLoop is an int. Using the wrong reader
        // here would misalign every field after it.
        videoLoop = in.readInt();
        parentAroId = in.readString();
        linkImage = in.readString();
        effectiveStartDate = in.readString();
        effectiveEndDate = in.readString();
        videoStream = in.readString();
        // displayWay is read last, even though it is declared early, to match its position at the
        // end of writeToParcel.
        displayWay = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds only strings and ints and no file descriptors.
        return 0;
    }

    /**
     * Two items are equal when their aroId strings are equal, whatever the other fields hold. A
     * null argument or one that is not an AroInfo gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AroInfo) {
            AroInfo aro = (AroInfo) obj;
            // this.aroId must not be null here, or the call throws NullPointerException. A null
            // aroId in the argument simply gives false.
            return this.aroId.equals(aro.aroId);
        } else {
            return false;
        }
    }

    /**
     * Follows equals: only aroId counts.
     */
    @Override
    public int hashCode() {
        // A null aroId hashes to 0 instead of throwing.
        return aroId == null ? 0 : aroId.hashCode();
    }

    @Override
    public String toString() {
        // Prints every field, including isTransparent and user_id, which the Parcel leaves out.
        // The print order differs from the Parcel order and carries no meaning.
        return "AroInfo{" +
                "aroId='" + aroId + '\'' +
                ", aroName='" + aroName + '\'' +
                ", aroType='" + aroType + '\'' +
                ", aroURL='" + aroURL + '\'' +
                ", user_id='" + user_id + '\'' +
                ", thumbnailURL='" + thumbnailURL + '\'' +
                ", duration='" + duration + '\'' +
                ", linkAddress='" + linkAddress + '\'' +
                ", linkMessage='" + linkMessage + '\'' +
                ", snsMessage='" + snsMessage + '\'' +
                ", releaseTo='" + releaseTo + '\'' +
                ", comment='" + comment + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", isShare='" + isShare + '\'' +
                ", isPublic='" + isPublic + '\'' +
                ", isDelete='" + isDelete + '\'' +
                ", lastPlayTime='" + lastPlayTime + '\'' +
                ", isTransparent=" + isTransparent +
                ", displayText='" + displayText + '\'' +
                ", album='" + album + '\'' +
                ", songName='" + songName + '\'' +
                ", sendTime='" + sendTime + '\'' +
                ", artist='" + artist + '\'' +
                ", isSaveHistory='" + isSaveHistory + '\'' +
                ", openLinkMode='" + openLinkMode + '\'' +
                ", pushCount='" + pushCount + '\'' +
                ", unreadPushCount='" + unreadPushCount + '\'' +
                ", sendFlag='" + sendFlag + '\'' +
                ", imageNames='" + imageNames + '\'' +
                ", bownow='" + bownow + '\'' +
                ", markerId='" + markerId + '\'' +
                ", gps='" + gps + '\'' +
                ", stanlly='" + stanlly + '\'' +
                ", magnification='" + magnification + '\'' +
                ", targetId='" + targetId + '\'' +
                ", optionId='" + optionId + '\'' +
                ", videoLoop=" + videoLoop +
                ", parentAroId='" + parentAroId + '\'' +
                ", linkImage='" + linkImage + '\'' +
                ", effectiveStartDate='" + effectiveStartDate + '\'' +
                ", effectiveEndDate='" + effectiveEndDate + '\'' +
                ", videoStream='" + videoStream + '\'' +
                ", displayWay='" + displayWay + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the format that AroInfo(Parcel) reads: aroId first, displayWay last,
        // and videoLoop as the only int. Any field added here must be read at the same position in
        // that constructor.
        dest.writeString(this.aroId);
        dest.writeString(this.aroName);
        dest.writeString(this.aroType);
        dest.writeString(this.aroURL);
        dest.writeString(this.thumbnailURL);
        dest.writeString(this.duration);
        dest.writeString(this.linkAddress);
        dest.writeString(this.linkMessage);
        dest.writeString(this.snsMessage);
        dest.writeString(this.releaseTo);
        dest.writeString(this.comment);
        dest.writeString(this.updateTime);
        dest.writeString(this.isShare);
        dest.writeString(this.isPublic);
        dest.writeString(this.isDelete);
        dest.writeString(this.lastPlayTime);
        dest.writeString(this.displayText);
        dest.writeString(this.album);
        dest.writeString(this.songName);
        dest.writeString(this.sendTime);
        dest.writeString(this.artist);
        dest.writeString(this.isSaveHistory);
        dest.writeString(this.openLinkMode);
        dest.writeString(this.pushCount);
        dest.writeString(this.unreadPushCount);
        dest.writeString(this.sendFlag);
        dest.writeString(this.imageNames);
        dest.writeString(this.bownow);
        dest.writeString(this.markerId);
        dest.writeString(this.gps);
        dest.writeString(this.stanlly);
        dest.writeString(this.magnification);
        dest.writeString(this.targetId);
        dest.writeString(this.optionId);
        dest.writeInt(this.videoLoop);
        dest.writeString(this.parentAroId);
        dest.writeString(this.linkImage);
        dest.writeString(this.effectiveStartDate);
        dest.writeString(this.effectiveEndDate);
        dest.writeString(this.videoStream);
        dest.writeString(this.displayWay);
    }
}
