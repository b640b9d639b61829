// Plain stand-in for the ad network SDK internals (ad layout),
// so the project's code compiles and runs; no ads are shown, nothing is sent anywhere.
package unnamed;

/** Size in dp and position ("<vertical>-<horizontal>") of an ad frame. */
final class AdLayout {
    Integer width;
    Integer height;
    CharSequence position;

    Integer getWidth() {
        return width;
    }

    Integer getHeight() {
        return height;
    }

    CharSequence getPosition() {
        return position;
    }
}
