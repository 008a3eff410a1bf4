package live.constant;

/** What a find screen searches: lives, goods or stores, with the titles of its result tabs. */
public enum SearchType {
    LIVE("Lives", "Anchors", "Videos"),
    SHOP("Goods", "Specials", "Popular"),
    STORE("Stores");

    private final String[] tabText;

    SearchType(String... tabText) {
        this.tabText = tabText;
    }

    public String[] getTabText() {
        return tabText;
    }
}
