/*
 * Built with one row's values, it hands them, plus the tapped view, to openEditor on each click;
 * it keeps no other state.
 */
package com.welnetra.common.adapter;

import android.view.View;

import java.util.ArrayList;
import java.util.Map;

/**
 * Click on a linkage rule row: opens the rule in the editor with the row's values, through
 * {@link LinkageAdapter#openEditor}.
 */
class ExecuteClickAction implements View.OnClickListener {

    private final LinkageAdapter adapter;
    private final ArrayList<Map<String, Object>> directions;
    private final ArrayList<Map<String, Object>> conditions;
    private final String name;
    private final String id;
    private final String repeat;
    private final String whole;
    private final String cycle;
    private final String beginTime;
    private final String endTime;
    private final String fulfill;

    /**
     * The two lists are kept as given, not copied, so any later change the caller makes to them
     * shows up in the editor.
     */
    ExecuteClickAction(LinkageAdapter adapter, ArrayList<Map<String, Object>> directions,
                       ArrayList<Map<String, Object>> conditions, String name, String id, String repeat,
                       String whole, String cycle, String beginTime, String endTime, String fulfill) {
        this.adapter = adapter;
        this.directions = directions;
        this.conditions = conditions;
        this.name = name;
        this.id = id;
        this.repeat = repeat;
        this.whole = whole;
        this.cycle = cycle;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.fulfill = fulfill;
    }

    @Override
    public void onClick(View view) {
        // The values go out in the order the constructor takes them. Most are Strings, so a
        // swapped pair would still compile; keep this order matched to openEditor's parameters.
        adapter.openEditor(directions, conditions, name, id, repeat, whole, cycle, beginTime, endTime, fulfill, view);
    }
}
