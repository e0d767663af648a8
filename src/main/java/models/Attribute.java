package models;

/**
 * One choice of a goods property. Its toString is the name, which spinners show.
 */
public class Attribute {
    private String id, name;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
