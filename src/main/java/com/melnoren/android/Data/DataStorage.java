/*
 * Process-wide in-memory holder for session data that screens share: chat rooms, bookings,
 * buddies, payment cards, a selected card, a pending Bundle, a credit-card-skip flag, a
 * notification id and the last notification-count model. Callers reach the single instance through
 * getInstance and read or replace each value with plain accessors. The getters hand out the live
 * lists, so edits made through them change the shared state directly. clear resets every value.
 */
package com.melnoren.android.Data;

import android.os.Bundle;

import com.melnoren.android.API.Facebook.FacebookConstants;
import com.melnoren.android.API.Model.BookingInfo;
import com.melnoren.android.API.Model.BuddyModel;
import com.melnoren.android.API.Model.CardModel;
import com.melnoren.android.API.Model.ChatRoomModel;
import com.melnoren.android.API.Model.Input.User.GetNotificationsCountInputModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataStorage implements FacebookConstants {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static DataStorage instance = new DataStorage();

    final String PREFERENCES_FILE_NAME = ".CPA";

    List<ChatRoomModel> chatRooms = new ArrayList<>();
    CardModel selectedCard;
    List<BookingInfo> bookings = new ArrayList<>();
    List<BuddyModel> buddyList = new ArrayList<>();
    List<CardModel> cardModels = new ArrayList<>();

    Bundle bundle = null;

    boolean canSkipCreditCard = false;
    /**
     * Boxed so that null can mean no id is set; clear puts it back to null.
     */
    Integer inputNotificationId = null;

    GetNotificationsCountInputModel lastNotifications;

    public static DataStorage getInstance() {
        return instance;
    }

    public List<ChatRoomModel> getChatRooms() {
        return chatRooms;
    }

    public void setChatRooms(List<ChatRoomModel> chatRooms) {
        this.chatRooms = chatRooms;
    }

    public List<BuddyModel> getBuddyList() {
        return buddyList;
    }

    public List<BookingInfo> getBookings() {
        return bookings;
    }

    public void setBookings(List<BookingInfo> bookings) {
        this.bookings = bookings;
    }

    public void setBuddyList(List<BuddyModel> buddyList) {
        this.buddyList = buddyList;
    }

    public List<CardModel> getCardModels() {
        return cardModels;
    }

    public void setCardModels(List<CardModel> cardModels) {
        this.cardModels = cardModels;
    }

    public CardModel getSelectedCard() {
        return selectedCard;
    }

    public void setSelectedCard(CardModel selectedCard) {
        this.selectedCard = selectedCard;
    }

    private DataStorage() { }

    /**
     * True as soon as any non-null booking has the status confirm, approved, now or pending. A
     * null or empty list, or only other statuses, gives false. For example, statuses [cancelled,
     * pending] return true on the second entry.
     */
    public boolean hasActiveBookings() {
        if (bookings == null || bookings.isEmpty())
            return false;
        for(BookingInfo b: bookings)
        {
            if (b!= null)
            {
                // String switch compares with equals, so the match is case-sensitive and
                // "Approved" would not count.
                switch (b.getStatus())
                {
                    case "confirm":
                    case "approved":
                    case "now":
                    case "pending":
                        return true;
                }
            }
        }
        return false;
    }

    public GetNotificationsCountInputModel getLastNotifications() {
        return lastNotifications;
    }

    public void setLastNotifications(GetNotificationsCountInputModel lastNotifications) {
        this.lastNotifications = lastNotifications;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void clearBundle() {
        this.bundle = null;
    }

    public boolean canSkipCreditCard() {
        return canSkipCreditCard;
    }

    public void setCanSkipCreditCard(boolean canSkipCreditCard) {
        this.canSkipCreditCard = canSkipCreditCard;
    }

    /**
     * Linear scan that skips null entries and returns the first booking whose id matches, so with
     * duplicate ids the earliest wins. Returns null when nothing matches.
     */
    public BookingInfo findBookingById(int id) {
        for(BookingInfo bookingInfo : bookings) {
            if (bookingInfo != null && bookingInfo.getId() == id )
                return bookingInfo;
        }
        return null;
    }

    public Integer getInputNotificationId() {
        return inputNotificationId;
    }

    public void setInputNotificationId(Integer inputNotificationId) {
        this.inputNotificationId = inputNotificationId;
    }

    /**
     * Empties the four lists in place rather than replacing them, so a caller still holding a list
     * from a getter sees it emptied. The other fields go back to their initial values.
     */
    public void clear() {
        cardModels.clear();
        bookings.clear();
        buddyList.clear();
        chatRooms.clear();
        this.selectedCard = null;
        this.bundle = null;
        this.canSkipCreditCard = false;
        this.lastNotifications = null;
        this.inputNotificationId = null;
    }
}
