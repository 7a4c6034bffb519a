// Stand-in for the profile installer's initializer, which the task only casts.
package androidx.profileinstaller

/**
 * Empty, whereas the library's class implements Initializer.
 */
class ProfileInstallerInitializer
