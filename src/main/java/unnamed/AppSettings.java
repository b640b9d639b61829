package unnamed;

/**
 * Settings slot kept by AppUtils; nothing reads or writes any setting, so it has no members.
 */
final class AppSettings {
}
