/*
 * Holds one rent order as a plain bean: ids and loaded objects for the item, the owner and the
 * renter, the deposit figures, both parties' comment answers, and the order's timestamps. Every
 * getter returns its field as stored and every setter replaces it, with no checks and no derived
 * values. Nothing keeps the pairs itemId and item, ownerId and owner, or userId and user in step,
 * so the code that fills the bean must do that.
 */
package com.zalbera.isharent.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * A rent order. user is the renter, owner the item's owner. Serializable because it is passed
 * in Bundles. status takes the values of vo.OrderStatus.
 */
public class OrderInfo implements Serializable {
    /**
     * Explicit stream id, so adding or removing fields does not by itself change it, and old
     * serialized orders keep loading as long as the changes stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private Long orderId;
    /**
     * Primitive, so an order whose status was never set reads 0 rather than null.
     */
    private int status;
    private Long itemId;
    /**
     * Serializing an order with item set also serializes this ItemInfo, so the whole object graph
     * must be serializable for a Bundle to carry it.
     */
    private ItemInfo item;
    private Long ownerId;
    private UserInfo owner;
    /** Renter id. */
    private Long userId;
    /** Renter profile. */
    private UserInfo user;
    /** Deposit in yuan. */
    private Double deposit;
    /** Deposit of the item before credits are used. */
    private Double originalDeposit;
    /** Credits used to lower the deposit. */
    private Integer useCreditScore;
    /** 0 not answered yet, 1 recommended, -1 nothing special. */
    private int ownerCommentStatus;
    /** Same values as ownerCommentStatus. */
    private int renterCommentStatus;
    /**
     * The Date getters below hand out the stored objects, and Date is mutable, so a caller that
     * changes one also changes this order.
     */
    private Date createTime;
    private Date acceptTime;
    private Date payTime;
    private Date modifiedTime;

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public ItemInfo getItem() {
        return item;
    }

    public void setItem(ItemInfo item) {
        this.item = item;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public UserInfo getOwner() {
        return owner;
    }

    public void setOwner(UserInfo owner) {
        this.owner = owner;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    /**
     * Boxed: null when the deposit is absent, and unboxing it into a double then throws
     * NullPointerException. Nothing here derives it from originalDeposit and useCreditScore.
     */
    public Double getDeposit() {
        return deposit;
    }

    public void setDeposit(Double deposit) {
        this.deposit = deposit;
    }

    public Double getOriginalDeposit() {
        return originalDeposit;
    }

    public void setOriginalDeposit(Double originalDeposit) {
        this.originalDeposit = originalDeposit;
    }

    public Integer getUseCreditScore() {
        return useCreditScore;
    }

    public void setUseCreditScore(Integer useCreditScore) {
        this.useCreditScore = useCreditScore;
    }

    public int getOwnerCommentStatus() {
        return ownerCommentStatus;
    }

    public void setOwnerCommentStatus(int ownerCommentStatus) {
        this.ownerCommentStatus = ownerCommentStatus;
    }

    public int getRenterCommentStatus() {
        return renterCommentStatus;
    }

    public void setRenterCommentStatus(int renterCommentStatus) {
        this.renterCommentStatus = renterCommentStatus;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(Date acceptTime) {
        this.acceptTime = acceptTime;
    }

    public Date getPayTime() {
        return payTime;
    }

    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }

    public Date getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(Date modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
}
