// Plain stand-in for the ad network SDK internals (ad frame),
// so the project's code compiles and runs; no ads are shown, nothing is sent anywhere.
package unnamed;

/** One frame of an ad entry; the getters return the stored fields. */
final class AdFrame {
    Integer id;
    AdLayout layout;

    Integer getId() {
        return id;
    }

    AdLayout getLayout() {
        return layout;
    }
}
