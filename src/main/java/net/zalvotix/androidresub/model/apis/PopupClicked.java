/*
 * Response model for the popup-clicked call. It adds nothing to Root beyond fixing the response
 * code to POPUP_CLICKED, and Jackson ignores any unknown fields.
 */
package net.zalvotix.androidresub.model.apis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PopupClicked extends Root<PopupClicked> {
    public PopupClicked() {
        super(RespCode.POPUP_CLICKED);
    }
}
