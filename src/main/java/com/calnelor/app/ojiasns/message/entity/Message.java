/*
 * Stores one chat message in the message_message table through ORMLite, linked to its Session by a
 * foreign key. Besides the stored columns, it carries giftCost and user objects that are not
 * stored. title() builds a short preview label. image() picks the URL to show. thumbnail() moves
 * the stored image URL onto the image-service prefix and adds a size query so the longer side fits
 * within MAX_WIDTH_DP dp.
 */
package com.calnelor.app.ojiasns.message.entity;

import android.text.TextUtils;

import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.message.model.GiftCost;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;
import com.brilavia.android.base.util.DensityUtil;

import java.io.Serializable;

@DatabaseTable(tableName = "message_message")
public class Message implements Serializable {
    public static final int TYPE_SYS = 0;// 系统消息
    public static final int TYPE_TIME = 1;// 时间
    public static final int TYPE_TO = 2;// 自己发出的
    public static final int TYPE_FROM = 3;// 用户收到的

    public static final String CONTENT_TYPE_TEXT = "text";
    public static final String CONTENT_TYPE_IMAGE = "image";
    public static final String CONTENT_TYPE_AUDIO = "audio";

    public static final int STATE_OK = 0;// 成功
    public static final int STATE_PROGRESS = 1;// 正在发送
    public static final int STATE_UPDATE = 2;// 正在更新
    public static final int STATE_FAIL = -1;// 发送失败

    public static final int MAX_WIDTH_DP = 150;
    public static final int MAX_HEIGHT_DP = 150;
    public static final int MIN_WIDTH_DP = 100;

    /**
     * thumbnail() cuts exactly this prefix's length from the front of image and puts
     * yy_img_service_url_prefix in its place.
     */
    public static final String yy_img_url_prefix = "http://files.storage.example/";
    public static final String yy_img_service_url_prefix = "http://images.service.example/pictures/";
    public static final int yy_img_url_prefix_length = yy_img_url_prefix.length();

    public static final int M_TYPE_GIFT = 12;// 会话消息, 送礼消息
    public static final int M_TYPE_NORMAL = 11;// 会话消息, 包括文本、图片、语音信息等
    public static final int M_TYPE_IM = 5566;// 会话消息, 包括文本、图片、语音信息等

    @DatabaseField(id = true)
    public long id;
    @DatabaseField(columnName = "create_time")
    public long createTime;
    @DatabaseField(columnName = "content_type")
    public String contentType = "";
    /**
     * SendVO.build sends this string as the payload for every content type other than text.
     */
    @DatabaseField(columnName = "content_extra")
    public String contentExtra = "";
    @DatabaseField(columnName = "uri")
    public String uri = "";
    /**
     * Stored in column session_id and may be null. foreignAutoRefresh makes ORMLite fill in the
     * Session's fields whenever a message is read.
     */
    @DatabaseField(columnName = "session_id", canBeNull = true, foreignAutoRefresh = true, foreign = true)
    public Session session;
    @DatabaseField(columnName = "type")
    public int type;
    /**
     * Copied into SendVO.msgId when the message is sent.
     */
    @DatabaseField(columnName = "send_id")
    public String sendId;
    @DatabaseField(columnName = "content")
    public String content;
    @DatabaseField(columnName = "image")
    public String image;
    @DatabaseField(columnName = "audio")
    public String audio;
    @DatabaseField(columnName = "width")
    public int width;
    @DatabaseField(columnName = "height")
    public int height;
    @DatabaseField(columnName = "audio_time")
    public int audioTime;
    @DatabaseField(columnName = "thumbnail")
    public String thumbnail;
    @DatabaseField(columnName = "send_time")
    public long sendTime = 0;
    @DatabaseField(columnName = "state")
    public int state;
    /**
     * 1 代表已读
     */
    @DatabaseField(columnName = "is_read")
    public int isRead;
    @DatabaseField(columnName = "title")
    public String title;
    @DatabaseField(columnName = "m_type")
    public int mType;
    @DatabaseField(columnName = "gift_cost_json")
    public String giftCostJson = "";

    public Message() {
    }

    public GiftCost giftCost;

    public UserBase user;

    /**
     * Checks in this order: an explicit title, then the image label, then the voice label, then
     * content. Returns "" rather than null when nothing is set. The image check goes through
     * image(), so a stored thumbnail alone is enough to show the image label.
     */
    public String title() {
        if (!TextUtils.isEmpty(title))
            return title;
        if (!TextUtils.isEmpty(image()))
            return "[图片]";
        if (!TextUtils.isEmpty(audio))
            return "[语音]";
        return TextUtils.isEmpty(content) ? "" : content;
    }

    /**
     * Returns thumbnail when it has text. Otherwise, if image is empty, it returns image as it is
     * (null or ""). Only when image has text does it compute thumbnail().
     */
    public String image() {
        return !TextUtils.isEmpty(thumbnail) ? thumbnail :
                TextUtils.isEmpty(image) ? image : thumbnail();
    }

    /**
     * 缩略图
     */
    public String thumbnail() {
        // Assumes image begins with yy_img_url_prefix, because its first yy_img_url_prefix_length
        // characters are dropped. An empty image is returned unchanged.
        if (!TextUtils.isEmpty(image)) {
            String url = yy_img_service_url_prefix
                    + image.substring(yy_img_url_prefix_length);
            int maxPx = DensityUtil.dpToPx(MAX_WIDTH_DP);
            int minPx = DensityUtil.dpToPx(MIN_WIDTH_DP);
            int width = this.width;
            int height = this.height;
            float r = 1;
            // Without both dimensions there is no ratio to scale by, so the raw URL is returned
            // with no service prefix and no size query.
            if (width == 0 || height == 0)
                return image;
            // The longer side is scaled down to maxPx and the shorter side keeps the aspect ratio.
            // Images already within maxPx keep r = 1. For example, with maxPx 300, a 600x400 image
            // gives r = 0.5 and becomes 300x200. The int sides are truncated after multiplying by
            // the float r.
            if (width >= height) {
                r = (float) maxPx / width >= 1 ?
                        1 : (float) maxPx / width;
                width *= r;
                height *= r;
            } else {
                r = (float) maxPx / height >= 1 ? 1 : (float) maxPx / height;
                width *= r;
                height *= r;
            }
            // Each side is raised to minPx on its own, so the aspect ratio can change. With minPx
            // 200, a 120x80 image becomes 200x200.
            height = height < minPx ? minPx : height;
            width = width < minPx ? minPx : width;
            // Builds, for example, url?imageview/4/w/300/h/200 from the scaled pixel sizes.
            return String.format("%s?imageview/4/w/%d/h/%d", url,
                    width, height);
        } else {
            return image;
        }
    }
}
