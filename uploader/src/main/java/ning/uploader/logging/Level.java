/*
 * Log severities, ranked from ERROR at 4 down to TRACE at 0.
 */
package ning.uploader.logging;

public enum Level
{
    ERROR(4), WARN(3), INFO(2), DEBUG(1), TRACE(0);

    final int rank;

    private Level(int rank)
    {
        this.rank = rank;
    }

    public int getRank()
    {
        return rank;
    }
}
