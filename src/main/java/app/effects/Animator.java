package app.effects;

/**
 * The achievements already unlocked in this session, so GameActivity.checkAchievements sends each
 * unlock once.
 */
public class Animator {
    /**
     * All flags start false, as at the start of a session.
     */
    public boolean firstWinUnlocked;
    public boolean threeWinsUnlocked;
    public boolean level10Unlocked;
    public boolean level100Unlocked;
    public boolean level500Unlocked;
}
