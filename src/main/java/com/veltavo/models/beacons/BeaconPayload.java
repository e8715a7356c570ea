/*
 * Beacon payload. track copies the current content position, the beacon's action, type and URL,
 * and the content description from a beacon event config onto this object, after first letting
 * StreamPayloadBase record the config.
 */
package com.veltavo.models.beacons;

import com.veltavo.models.base.StreamPayloadBase;
import com.veltavo.models.enums.StreamTypeEnum;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.events.Content;
import com.veltavo.models.events.interfaces.IBeaconEventConfig;
import com.veltavo.models.events.interfaces.IContent;
import com.veltavo.models.interfaces.api.IMediaContent;

public class BeaconPayload extends StreamPayloadBase {
    private IContent content;
    protected String type;
    private double contentPosition;

    protected String destination;

    public void track(IBeaconEventConfig beaconEventConfig){
        // The base class is updated first; the fields below are then layered on from the same
        // config.
        super.track(beaconEventConfig);
        this.contentPosition = beaconEventConfig.getCurrentContentPosition();
        this.action = beaconEventConfig.getBeacon().getAction().getValue();
        this.type = beaconEventConfig.getBeacon().getType().getValue();
        this.destination = beaconEventConfig.getBeacon().getBeaconUrl();
        this.content = getContent(beaconEventConfig.getMediaContent());
    }


    private IContent getContent(IMediaContent mediaContent) {
        // Content is built once and cached. Later track calls keep the first content even when the
        // config's media content changes. A media type found in TypeEnum.getVodTypes yields VOD,
        // and any other type yields StreamTypeEnum.NULL.
        if (content == null) {
            String contentId = mediaContent.getId();
            StreamTypeEnum streamTypeEnum = TypeEnum.getVodTypes().contains(mediaContent.getTypeEnum()) ? StreamTypeEnum.VOD : StreamTypeEnum.NULL;
            content = new Content(contentId, streamTypeEnum);
        }
        return content;
    }


}
