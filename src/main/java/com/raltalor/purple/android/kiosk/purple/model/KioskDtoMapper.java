/*
 * Converts the network DTO tree of a kiosk feed into the entity tree. toKiosk builds a Catalog
 * from promo content and publications; each publication pulls in its TOC settings, issues,
 * subscriptions and properties, and each issue pulls in its preview, content bundles, assets and
 * properties. The copy methods fill fields shared through the entity hierarchy in layers, with
 * copyProductBase under copyProduct under copyPublicationFields, and the product mappers call the
 * widest one their target needs. Single-object mappers return null for null input, while list
 * mappers need a non-null list and keep its size and order. No state is kept between calls.
 */
package com.raltalor.purple.android.kiosk.purple.model;

import com.raltalor.purple.android.kiosk.purple.model.entities.Asset;
import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.entities.ContentBundle;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueContent;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskCategory;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskIssueGroup;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.model.entities.ProductBase;
import com.raltalor.purple.android.kiosk.purple.model.entities.ProductDetails;
import com.raltalor.purple.android.kiosk.purple.model.entities.Property;
import com.raltalor.purple.android.kiosk.purple.model.entities.PromoContent;
import com.raltalor.purple.android.kiosk.purple.model.entities.Thumbnail;
import com.raltalor.purple.android.kiosk.purple.model.entities.TocSettings;
import com.raltalor.purple.android.kiosk.purple.model.network.AssetDto;
import com.raltalor.purple.android.kiosk.purple.model.network.ContentBundleDto;
import com.raltalor.purple.android.kiosk.purple.model.network.IssueContentDto;
import com.raltalor.purple.android.kiosk.purple.model.network.IssueDto;
import com.raltalor.purple.android.kiosk.purple.model.network.IssueInfoDto;
import com.raltalor.purple.android.kiosk.purple.model.network.KioskDto;
import com.raltalor.purple.android.kiosk.purple.model.network.PreviewIssueDto;
import com.raltalor.purple.android.kiosk.purple.model.network.ProductBaseDto;
import com.raltalor.purple.android.kiosk.purple.model.network.ProductDto;
import com.raltalor.purple.android.kiosk.purple.model.network.PromoContentDto;
import com.raltalor.purple.android.kiosk.purple.model.network.PropertyDto;
import com.raltalor.purple.android.kiosk.purple.model.network.PublicationDto;
import com.raltalor.purple.android.kiosk.purple.model.network.SubscriptionDto;
import com.raltalor.purple.android.kiosk.purple.model.network.ThumbnailDto;
import com.raltalor.purple.android.kiosk.purple.model.network.TocSettingsDto;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public final class KioskDtoMapper {

    private KioskDtoMapper() {
    }

    /**
     * Wraps the mapping in a deferred Observable, so no work happens until a subscriber arrives
     * and each subscription maps the same dto again. Anything thrown while mapping reaches the
     * subscriber as onError. A null dto ends that way too, since RxJava 2 refuses null items.
     */
    public static Observable<Catalog> toKioskModel(final KioskDto kioskDto) {
        return Observable.defer(() -> Observable.just(kioskDto).map(KioskDtoMapper::toKiosk));
    }

    public static Catalog toKiosk(KioskDto from) {
        // A null feed gives a null Catalog instead of an exception.
        if (from == null) {
            return null;
        }
        final Catalog result = new Catalog();
        // Promo content is optional and may map to null, but the publications list must be
        // non-null, because toPublications reads its size.
        result.setPromoContent(toPromoContent(from.getPromoContent()));
        result.setPublications(toPublications(from.getPublications()));
        return result;
    }

    public static List<KioskCategory> toPublications(List<PublicationDto> from) {
        // Presizes the result to the input size; a null element yields a null entry at the same
        // index, so positions line up with the input.
        List<KioskCategory> result = new ArrayList<>(from.size());
        for (int i = 0; i < from.size(); i++) {
            result.add(toPublication(from.get(i)));
        }
        return result;
    }

    /**
     * Same pattern as toPublications: one entry per element, in order, and null for null.
     */
    public static List<KioskSettings> toSubscriptions(List<SubscriptionDto> from) {
        List<KioskSettings> result = new ArrayList<>(from.size());
        for (int i = 0; i < from.size(); i++) {
            result.add(toSubscription(from.get(i)));
        }
        return result;
    }

    public static List<Issue> toIssues(List<IssueDto> from) {
        List<Issue> result = new ArrayList<>(from.size());
        for (int i = 0; i < from.size(); i++) {
            result.add(toIssue(from.get(i)));
        }
        return result;
    }

    /**
     * Reached through copyPublicationFields, so an issue DTO needs non-null content bundle and
     * asset lists.
     */
    public static List<ContentBundle> toContentBundles(List<ContentBundleDto> from) {
        List<ContentBundle> result = new ArrayList<>(from.size());
        for (int i = 0; i < from.size(); i++) {
            result.add(toContentBundle(from.get(i)));
        }
        return result;
    }

    public static List<Asset> toAssets(List<AssetDto> from) {
        List<Asset> result = new ArrayList<>(from.size());
        for (int i = 0; i < from.size(); i++) {
            result.add(toAsset(from.get(i)));
        }
        return result;
    }

    /**
     * Called from copyProductBase, so every product DTO needs a non-null thumbnails list.
     */
    public static List<Thumbnail> toThumbnails(List<ThumbnailDto> from) {
        List<Thumbnail> result = new ArrayList<>(from.size());
        for (int i = 0; i < from.size(); i++) {
            result.add(toThumbnail(from.get(i)));
        }
        return result;
    }

    /**
     * Called for publications, subscriptions and issues, so each of their DTOs must bring a
     * non-null properties list.
     */
    public static List<Property> toProperties(List<PropertyDto> from) {
        List<Property> result = new ArrayList<>(from.size());
        for (int i = 0; i < from.size(); i++) {
            result.add(toProperty(from.get(i)));
        }
        return result;
    }

    public static KioskCategory toPublication(PublicationDto from) {
        if (from == null) {
            return null;
        }
        final KioskCategory publication = new KioskCategory();
        // copyProductBase fills name, display texts, locale and thumbnails; the lines after add
        // the publication's own fields.
        copyProductBase(from, publication);
        publication.setPublicationId(from.getPublicationId());
        publication.setIndex(from.getIndex());
        publication.setVersion(from.getVersion());
        publication.setCurrentIssueId(from.getCurrentIssueId());
        publication.setPrintSubscriptionEnabled(from.isPrintSubscriptionEnabled());
        publication.setFreeConsumable(from.isFreeConsumable());
        publication.setFreeConsumptionDays(from.getFreeConsumptionDays());
        publication.setTocSettings(toTocSettings(from.getTocSettings()));
        // Issues, subscriptions and properties are required lists here, while TOC settings may be
        // absent and map to null.
        publication.setIssues(toIssues(from.getIssues()));
        publication.setSubscriptions(toSubscriptions(from.getSubscriptions()));
        publication.setProperties(toProperties(from.getProperties()));
        return publication;
    }

    public static KioskSettings toSubscription(SubscriptionDto from) {
        if (from == null) {
            return null;
        }
        final KioskSettings subscription = new KioskSettings();
        copyProductBase(from, subscription);
        subscription.setSubscriptionId(from.getSubscriptionId());
        subscription.setUnlocksAllContentDuringPeriod(from.isUnlocksAllContentDuringPeriod());
        subscription.setHidden(from.isHidden());
        subscription.setIndex(from.getIndex());
        subscription.setSubscriptionPeriod(from.getSubscriptionPeriod());
        subscription.setProperties(toProperties(from.getProperties()));
        return subscription;
    }

    public static Issue toIssue(IssueDto from) {
        if (from == null) {
            return null;
        }
        final Issue issue = new Issue();
        // copyPublicationFields runs first and covers the product, issue-info and content fields,
        // so only the Issue-specific values are set below.
        copyPublicationFields(from, issue);
        issue.setIssueId(from.getIssueId());
        issue.setExternalIssueId(from.getExternalIssueId());
        issue.setAlias(from.getAlias());
        issue.setPaidContent(from.isPaidContent());
        issue.setLockedContent(from.isLockedContent());
        // A missing preview stays null; a present one maps to a KioskIssueGroup holding base
        // product fields and its node ID.
        issue.setPreviewIssue(toPreviewIssue(from.getPreviewIssue()));
        issue.setProperties(toProperties(from.getProperties()));
        return issue;
    }

    public static PromoContent toPromoContent(final PromoContentDto from) {
        if (from == null) {
            return null;
        }
        final PromoContent promoContent = new PromoContent();
        // Promo content carries only product fields, which copyProduct fills, product ID included.
        copyProduct(from, promoContent);
        return promoContent;
    }

    public static KioskIssueGroup toPreviewIssue(final PreviewIssueDto from) {
        if (from == null) {
            return null;
        }
        final KioskIssueGroup instance = new KioskIssueGroup();
        copyProductBase(from, instance);
        instance.setNodeId(from.getNodeId());
        return instance;
    }

    public static Property toProperty(final PropertyDto from) {
        if (from == null) {
            return null;
        }
        final Property property = new Property();
        property.setName(from.getName());
        property.setValue(from.getValue());
        return property;
    }

    public static Asset toAsset(AssetDto from) {
        if (from == null) {
            return null;
        }
        final Asset instance = new Asset();
        // copyFileFields sets version, URL and content length, a step shared with toContentBundle.
        copyFileFields(from, instance);
        instance.setAssetId(from.getAssetId());
        return instance;
    }

    public static Thumbnail toThumbnail(final ThumbnailDto from) {
        if (from == null) {
            return null;
        }
        final Thumbnail thumbnail = new Thumbnail();
        thumbnail.setKind(from.getKind());
        thumbnail.setUrl(from.getUrl());
        return thumbnail;
    }

    public static TocSettings toTocSettings(final TocSettingsDto tocSettingsDto) {
        if (tocSettingsDto == null) {
            return null;
        }
        TocSettings result = new TocSettings();
        result.setTocPageLabelsEnabled(tocSettingsDto.isTocPageLabelsEnabled());
        result.setTocStyle(tocSettingsDto.getTocStyle());
        return result;
    }

    public static ContentBundle toContentBundle(ContentBundleDto from) {
        if (from == null) {
            return null;
        }
        final ContentBundle contentBundle = new ContentBundle();
        copyFileFields(from, contentBundle);
        // The DTO's content bundle ID goes into the entity's generic id field.
        contentBundle.setId(from.getContentBundleId());
        contentBundle.setNumberOfPages(from.getNumberOfPages());
        return contentBundle;
    }

    public static void copyProduct(final ProductDto from, final ProductDetails to) {
        // Product base fields go in first, then the product ID, so every ProductDetails target
        // gets both.
        copyProductBase(from, to);
        to.setProductId(from.getProductId());
    }

    public static void copyProductBase(ProductBaseDto dto, ProductBase entity) {
        entity.setDisplayDescription(dto.getDisplayDescription());
        entity.setDisplayName(dto.getDisplayName());
        entity.setName(dto.getName());
        entity.setLocale(dto.getLocale());
        entity.setThumbnailUrl(dto.getThumbnailUrl());
        // The thumbnail list is built new from the DTO's list, not shared with it.
        entity.setThumbnails(toThumbnails(dto.getThumbnails()));
    }

    public static void copyPublicationFields(IssueInfoDto from, IssueInfo to) {
        copyProduct(from, to);
        // The DTO's index becomes the sort index, and its pub date becomes the publication date;
        // IssueInfo.compareWith orders issues by both.
        to.setSortIndex(from.getIndex());
        to.setVersion(from.getVersion());
        to.setComingSoon(from.isComingSoon());
        to.setContentLength(from.getContentLength());
        to.setPublicationDate(from.getPubDate());
        to.setNumberOfPages(from.getNumberOfPages());
        to.setFilteredByTags(from.isFilteredByTags());
        // setContentBundles and setAssets copy the freshly mapped lists once more into the entity.
        to.setContentBundles(toContentBundles(from.getContentBundles()));
        to.setAssets(toAssets(from.getAssets()));
    }

    public static void copyFileFields(final IssueContentDto from, final IssueContent to) {
        to.setVersion(from.getVersion());
        to.setUrl(from.getUrl());
        to.setContentLength(from.getContentLength());
    }
}
