/*
 * Tests ContentPackage and PackageContent as a value model: Gson JSON form, Parcel round trip,
 * total size, builder defaults and equality. issuePackage builds one package of two contents. The
 * first has a known size and a file name taken from its URI. The second has an unknown size (-1)
 * and an explicit file name. That lets each test check both kinds.
 */
package com.raltalor.purple.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentPackageTest {

    private static ContentPackage issuePackage() {
        // Expected sizes 100 and -1 give the total-size test its numbers.
        return ContentPackage.builder()
                .setPackageId("issue-1")
                .setDisplayName("Issue 1")
                .setVersion(3)
                .setHighPriority(true)
                .addPackageContent(PackageContent.builder().setPackageId("issue-1").setVersion(3)
                        .setUri("http://localhost/content/issue-1/bundle.zip").setExpectedSize(100).build())
                .addPackageContent(PackageContent.builder().setPackageId("issue-1-extra").setVersion(3)
                        .setUri("http://localhost/content/extra.bin").setExpectedSize(-1).setFileName("extra").build())
                .build();
    }

    @Test
    public void packageIsWrittenToAndReadFromItsJsonForm() {
        ContentPackage pkg = issuePackage();
        Gson gson = new Gson();
        String json = gson.toJson(pkg);

        JsonObject object = gson.fromJson(json, JsonObject.class);
        // The id set through setPackageId is serialized under the JSON name "id".
        assertEquals("issue-1", object.get("id").getAsString());
        assertEquals("Issue 1", object.get("displayName").getAsString());
        assertEquals(3, object.get("version").getAsInt());
        assertTrue(object.get("highPriority").getAsBoolean());
        JsonObject first = object.getAsJsonArray("packageContents").get(0).getAsJsonObject();
        assertEquals("http://localhost/content/issue-1/bundle.zip", first.get("uri").getAsString());
        assertEquals(100, first.get("expectedSize").getAsLong());
        // a file name left out is taken from the uri
        assertEquals("bundle.zip", first.get("fileName").getAsString());

        ContentPackage read = gson.fromJson(json, ContentPackage.class);
        // Reading the JSON back must give a package equal to the built one.
        assertEquals(pkg, read);
        // An explicit file name survives instead of being replaced by the URI's last segment.
        assertEquals("extra", read.getPackageContents().get(1).getFileName());
    }

    @Test
    public void packageSurvivesAParcel() {
        ContentPackage pkg = issuePackage();
        Parcel parcel = Parcel.obtain();
        pkg.writeToParcel(parcel, 0);
        // The write left the position at the end, so it is reset to 0 before reading.
        parcel.setDataPosition(0);
        ContentPackage read = ContentPackage.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(pkg, read);
        assertTrue(read.isHighPriority());
        assertEquals(pkg.getPackageContents(), read.getPackageContents());
    }

    @Test
    public void totalSizeLeavesOutUnknownSizes() {
        // Only the known size counts: 100 from the first content, and the -1 of the second is left
        // out, so 100.
        assertEquals(100, issuePackage().getTotalSize());
    }

    @Test
    public void builderRules() {
        // A package with no contents cannot be built.
        assertThrows(IllegalStateException.class, () -> ContentPackage.builder().setPackageId("empty").build());

        ContentPackage a = ContentPackage.builder()
                .addPackageContent(PackageContent.builder().setUri("http://localhost/a").build()).build();
        ContentPackage b = ContentPackage.builder()
                .addPackageContent(PackageContent.builder().setUri("http://localhost/a").build()).build();
        // each package gets its own random id, version 0 and an empty name
        assertNotEquals(a.getId(), b.getId());
        assertEquals(0, a.getVersion());
        assertEquals("", a.getDisplayName());
        assertFalse(a.isHighPriority());
    }

    @Test
    public void contentsAreEqualByIdAndVersionOnly() {
        // one and other differ only in their URI.
        PackageContent one = PackageContent.builder().setPackageId("c").setVersion(1).setUri("http://localhost/x").build();
        PackageContent other = PackageContent.builder().setPackageId("c").setVersion(1).setUri("http://localhost/y").build();
        PackageContent newer = PackageContent.builder().setPackageId("c").setVersion(2).setUri("http://localhost/x").build();
        // Equal despite different URIs, since only package id and version are compared.
        assertEquals(one, other);
        assertNotEquals(one, newer);
    }
}
