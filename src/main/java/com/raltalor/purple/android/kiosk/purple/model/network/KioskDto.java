/*
 * Maps the root kiosk element of the feed into an optional promoted product, null when absent, and
 * the list of publication elements, which stays empty when none are present.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The kiosk feed, {@code kiosk.xml}: the publications and an optional promoted product.
 */
@Root(name = "kiosk", strict = false)
public class KioskDto {

    @Element(required = false)
    private PromoContentDto promoContent;

    @ElementList(entry = "publication", required = false)
    private List<PublicationDto> publications = new ArrayList<>();

    public PromoContentDto getPromoContent() {
        return promoContent;
    }

    public List<PublicationDto> getPublications() {
        return publications;
    }
}
