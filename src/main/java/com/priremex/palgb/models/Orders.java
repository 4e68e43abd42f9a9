/*
 * A mutable order record whose getters and setters follow the snake_case field names, such as
 * getCreated_at for created_at. The numeric fields are boxed Integers, so they stay null until
 * set.
 */
package com.priremex.palgb.models;

import org.json.JSONArray;

public class Orders {
    private Integer id;
    private String number;
    private String status;
    private String notes;
    private String created_at;
    private Integer address_id;
    /**
     * The items are kept as a raw org.json JSONArray rather than typed objects, so whoever reads
     * them must pull each value out of the array.
     */
    private JSONArray order_items;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
    public String getCreated_at() { return created_at; }
    public void setCreated_at(String created_at) { this.created_at = created_at; }
    public Integer getAddress_id() { return address_id; }
    public void setAddress_id(Integer address_id) { this.address_id = address_id; }
    public JSONArray getOrder_items() { return order_items; }
    public void setOrder_items(JSONArray order_items) { this.order_items = order_items; }
}
