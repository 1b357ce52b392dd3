package com.raltalor.purple.android.kiosk.purple.model.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole kiosk: its publications (categories) and the promoted product.
 */
public class Catalog {

    private PromoContent promoContent;

    private List<KioskCategory> publications = new ArrayList<>();

    public void setPromoContent(PromoContent promoContent) {
        this.promoContent = promoContent;
    }

    public List<KioskCategory> getCategories() {
        return publications;
    }

    public void setPublications(List<KioskCategory> publications) {
        this.publications = publications;
    }

    /**
     * The newest issue of all publications in the issue order (publication date, then sort index,
     * both descending), or null when there are no issues.
     */
    public IssueInfo getLatestIssue() {
        Issue latest = null;
        for (KioskCategory category : publications) {
            for (Issue issue : category.getIssues()) {
                if (latest == null || issue.compareWith(latest) < 0) {
                    latest = issue;
                }
            }
        }
        return latest;
    }
}
