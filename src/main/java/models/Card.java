/*
 * Pairs a saved card's display name with the token string that stands for it; both are plain
 * strings.
 */
package models;

/**
 * One saved payment card.
 */
public class Card {
    private String name, tokenId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }
}
