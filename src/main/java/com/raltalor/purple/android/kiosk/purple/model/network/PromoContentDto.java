package com.raltalor.purple.android.kiosk.purple.model.network;

import org.simpleframework.xml.Root;

/**
 * The {@code <promoContent>} element of the kiosk feed.
 */
@Root(name = "promoContent", strict = false)
public class PromoContentDto extends ProductDto {
}
