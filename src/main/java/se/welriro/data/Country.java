/*
 * Holds one country row: id, code, name, continent and a favorite flag, each set through its own
 * setter. Equality and the hash code both use all five fields, favorite included. Toggling the
 * flag therefore makes an object unequal to an earlier copy and changes its hash, which matters
 * when countries are kept in hashed collections.
 */
package se.welriro.data;

import java.util.Objects;

public class Country {

    private long id;
    private String code;
    private String name;
    private String continent;
    private boolean favorite;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The exact class must match, so an instance of a subclass never equals a plain Country.
        if (obj == null || getClass() != obj.getClass())
            return false;
        Country other = (Country) obj;
        return id == other.id && favorite == other.favorite && Objects.equals(code, other.code)
                && Objects.equals(name, other.name) && Objects.equals(continent, other.continent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, code, name, continent, favorite);
    }

    public String getCode() {
        return code;
    }

    public String getContinent() {
        return continent;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContinent(String continent) {
        this.continent = continent;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
