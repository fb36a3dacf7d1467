/*
 * Stand-in for the R class of the Glide library (its resources come with the AAR build, not with
 * the plain jar on this class path): the one id ViewTarget keeps its request under as a view tag.
 * A view tag key must be an application resource id (package byte 0x7f); this one lies past the
 * app's own resource types, so it meets none of them.
 */
package com.bumptech.glide;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int glide_custom_view_target_tag = 0x7f3f0001;
    }
}
