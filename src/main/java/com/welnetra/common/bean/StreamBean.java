/*
 * Describes one stream entry read from JSON: id and name under their own keys, the play address
 * under "url" and the selected state under "play". Getters and setters pass the strings through
 * unchanged.
 */
package com.welnetra.common.bean;

import com.norbenia.projectframe.annotation.JsonKey;

public class StreamBean extends BaseBean {
    @JsonKey("id")
    private String id;
    @JsonKey("name")
    private String name;
    @JsonKey("url")
    private String play_url;
    /**
     * Kept as a string, not a boolean.
     */
    @JsonKey("play")
    private String selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPlay_url() {
        return play_url;
    }

    public String getSelected() {
        return selected;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }
}
