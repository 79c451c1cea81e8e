/*
 * Lower-cases the constant name for serialization, e.g. FRIENDS becomes "friends".
 */
package ning.uploader.model.property;

public enum Visibility {
    ALL, FRIENDS, ME;

    @Override
    public String toString() {
        return super.toString().toLowerCase();
    }
}
