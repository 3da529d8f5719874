/*
 * Extends the chat user with profile, experience, tag and relation fields, plus helpers built on
 * them. The nickname is turned into pinyin initials, which drive compareTo ordering and the single
 * grouping letter. Experience maps to a grade through the thresholds held by the shared Setting.
 * getData fetches a fresh copy of this user by object id: addListener stores one RealTimeHandler,
 * getRealTime runs its query, and the handler then clears the list. The update overload that takes
 * an object id raises hot by one before saving.
 */
package me.zalvanix.sj.model.bmob;

import android.content.Context;
import android.text.TextUtils;

import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.listener.SimpleGetListener;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.listener.UpdateListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import me.zalvanix.sj.MyApp;
import me.zalvanix.sj.utils.CollectionUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 扩展的用户属性
 */
public class User extends BmobChatUser implements Serializable, Comparable {

    public static final String ADDRESS = "address";
    public static final String CHANNEL = "channels";
    public static final String SHIPPING_ADDRESS = "SHIPPING_ADDRESS";
    /**
     * DEFAULT, MANAGER and VISITOR are values of type; isManager tests type against MANAGER.
     */
    public static final int DEFAULT = 0;
    public static final String FANS = "fans";
    public static final String LOVE = "favorites";
    public static final int MANAGER = 1;
    public static final String USER = "user";
    public static final int VISITOR = 2;
    private static final long serialVersionUID = 3L;
    private BmobFile avatarImg;
    private BmobRelation channels;
    private BmobDate expChangeDate;
    private BmobRelation favorites;
    private int gender;
    private int hot;
    private BmobGeoPoint location;
    private BmobRelation orders;
    private BmobDate punchDate;
    private int punchTime;
    private int sexlove;
    private int todayExp;
    private int type;
    public final String TAG = getClass().getName();
    private String from = "main";
    private String address = "";
    private String privateAddress = "";
    private String signature = "";
    private String background = "";
    private String versionCode = "";
    /**
     * getPingYin rebuilds this from the nickname on every read, so a value given to setPingYin
     * lasts only until the next get.
     */
    private String pingYin = "";
    private int exp = 0;
    private Boolean isGag = false;
    private String birthday = "";
    /**
     * addTag caps this list at 10 entries and keeps out duplicates; setTags can replace it with
     * any list.
     */
    private ArrayList<String> tags = new ArrayList<>();
    private Boolean isComplete = false;
    private QUser quser;
    /**
     * Holds at most one handler, because addListener replaces the list. The handler sets it to
     * null once its query is issued.
     */
    private ArrayList<RealTimeHandler> mListeners;
    ShippingAddress shippingAddress;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Pinyin initials of the Chinese characters, other characters kept as they are,
     * with non-word characters removed.
     */
    public static String getFirstLetters(String chinese) {
        // Example: "李 Lee!" becomes "l Lee!" after the loop, then "lLee" once \W removes the space
        // and "!". A null argument throws at toCharArray.
        StringBuffer pybf = new StringBuffer();
        char[] arr = chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < arr.length; i++) {
            // Characters above 128 are looked up as Hanzi, and only the first letter of the first
            // reading is kept. Characters with no reading (temp null or empty) are dropped. Lower
            // characters pass through unchanged.
            if (arr[i] > 128) {
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(
                            arr[i], defaultFormat);
                    if (temp != null && temp.length > 0) {
                        pybf.append(temp[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pybf.append(arr[i]);
            }
        }
        return pybf.toString().replaceAll("\\W", "").trim();
    }

    public BmobDate getExpChangeDate() {
        return expChangeDate;
    }

    public void setExpChangeDate(BmobDate expChangeDate) {
        this.expChangeDate = expChangeDate;
    }

    public String getBirthday() {
        // An empty or null birthday reads as a fixed placeholder text, not as an empty string.
        return TextUtils.isEmpty(birthday) ? "未设置" : birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getAge() {
        // Age is the current year minus the first four characters read as an integer, and an empty
        // birthday counts as 20. A non-empty birthday must start with four digits, or substring or
        // Integer.valueOf throws.
        return TextUtils.isEmpty(birthday) ? 20 : Calendar.getInstance().get(Calendar.YEAR) - Integer.valueOf(birthday.substring(0, 4));
    }

    public String getPrivateAddress() {
        return privateAddress;
    }

    public void setPrivateAddress(String privateAddress) {
        this.privateAddress = privateAddress;
    }

    public Boolean getIsGag() {
        return isGag;
    }

    public void setIsGag(Boolean isGag) {
        this.isGag = isGag;
    }

    public int getSexlove() {
        return sexlove;
    }

    public void setSexlove(int sexlove) {
        this.sexlove = sexlove;
    }

    public Boolean getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(Boolean isComplete) {
        this.isComplete = isComplete;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public QUser getQuser() {
        return quser;
    }

    public void setQuser(QUser quser) {
        this.quser = quser;
    }

    public int getTodayExp() {
        return todayExp;
    }

    public void setTodayExp(int todayExp) {
        this.todayExp = todayExp;
    }

    @Override
    public String toString() {
        return "User{" +
                "TAG='" + TAG + '\'' +
                ", from='" + from + '\'' +
                ", location=" + location +
                ", avatarImg=" + avatarImg +
                ", punchDate=" + punchDate +
                ", address='" + address + '\'' +
                ", privateAddress='" + privateAddress + '\'' +
                ", signature='" + signature + '\'' +
                ", background='" + background + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", pingYin='" + pingYin + '\'' +
                ", punchTime=" + punchTime +
                ", type=" + type +
                ", gender=" + gender +
                ", exp=" + exp +
                ", todayExp=" + todayExp +
                ", hot=" + hot +
                ", favorites=" + favorites +
                ", channels=" + channels +
                ", isGag=" + isGag +
                ", birthday='" + birthday + '\'' +
                ", tags=" + tags +
                ", sexlove=" + sexlove +
                ", isComplete=" + isComplete +
                ", quser=" + quser +
                ", mListeners=" + mListeners +
                '}';
    }

    @Override
    public void update(Context context, String objectId, UpdateListener updateListener) {
        // hot is raised locally before the save starts, so it stays raised even if the update
        // fails. The other two overloads leave hot alone.
        hot++;
        super.update(context, objectId, updateListener);
    }

    @Override
    public void update(Context context, UpdateListener updateListener) {
        super.update(context, updateListener);
    }

    @Override
    public void update(Context context) {
        super.update(context);
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getPunchTime() {
        return punchTime;
    }

    public void setPunchTime(int punchTime) {
        this.punchTime = punchTime;
    }

    public BmobDate getPunchDate() {
        return punchDate;
    }

    public void setPunchDate(BmobDate punchDate) {
        this.punchDate = punchDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public String getPingYin() {
        // Example: the nickname "小明" gives "xm", stored as "XM". A null nickname throws inside
        // getFirstLetters.
        pingYin = getFirstLetters(getNick()).toUpperCase();
        return pingYin;
    }

    public void setPingYin(String pingYin) {
        this.pingYin = pingYin;
    }

    public String getFirstLetter() {
        // getPingYin is called up to three times here, and it recomputes the initials each time.
        // If the first character is not A–Z, for example a digit, the result is "#", as it is for
        // empty initials.
        if (!TextUtils.isEmpty(getPingYin()) && getPingYin().length() > 0) {
            String letter = getPingYin().substring(0, 1).toUpperCase();
            if (letter.compareTo("A") >= 0 && letter.compareTo("Z") <= 0)
                return letter;
            else
                return "#";
        }
        return "#";
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public BmobFile getAvatarImg() {
        return avatarImg;
    }

    public void setAvatarImg(BmobFile avatarImg) {
        this.avatarImg = avatarImg;
    }

    public BmobRelation getFavorites() {
        return favorites;
    }

    public void setFavorites(BmobRelation favorites) {
        this.favorites = favorites;
    }

    public BmobRelation getChannels() {
        return channels;
    }

    public void setChannels(BmobRelation channels) {
        this.channels = channels;
    }

    public BmobGeoPoint getLocation() {
        return location;
    }

    public void setLocation(BmobGeoPoint location) {
        this.location = location;
    }

    /**
     * The address cut after the first city, prefecture, district or province marker.
     */
    public String getPublicLocation() {
        int index;
        // The markers are tried in a fixed order, 市, then 州, then 区, then 省, whatever their
        // position. Example: if 市 sits at index 5, the first six characters are returned. With no
        // marker, indexOf gives -1 and substring(0, 0) returns "".
        if (address.contains("市"))
            index = address.indexOf("市");
        else if (address.contains("州"))
            index = address.indexOf("州");
        else if (address.contains("区"))
            index = address.indexOf("区");
        else
            index = address.indexOf("省");
        return address.substring(0, index + 1);
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public boolean addTag(String tag) {
        // A full list returns false even when the tag is already in it. Otherwise an existing tag
        // returns true without being added again.
        if (tags.size() >= 10) {
            return false;
        }
        if (!tags.contains(tag)) {
            return tags.add(tag);
        }
        return true;
    }

    public void removeTag(String tag) {
        // List.remove(Object) drops only the first matching entry; addTag keeps entries unique.
        if (tags.contains(tag)) {
            tags.remove(tag);
        }
    }

    public boolean isManager() {
        return type == MANAGER;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof User))
            return false;
        else {
            User user = (User) o;
            // Two users are equal when their object ids match. A null object id on the argument
            // throws.
            return user.getObjectId().equals(getObjectId());
        }
    }

    public void getRealTime() {
        // Does nothing until addListener has run. Only the first handler is used, and the call
        // clears the list, so a second call does nothing until a listener is added again.
        if (CollectionUtils.isNotNull(mListeners)) {
            mListeners.get(0).getRealTime();
        }
    }

    public User addListener(SimpleGetListener<User> listener) {
        // Each call discards any earlier handler, so only the newest listener is notified. It
        // returns this so getRealTime can be chained.
        mListeners = new ArrayList<>();
        mListeners.add(new RealTimeHandler(listener));
        return this;
    }

    @Override
    public int compareTo(Object another) {
        // Orders users by their uppercase pinyin initials. An argument that is not a User throws
        // ClassCastException.
        return getPingYin().compareTo(((User) another).getPingYin());
    }

    public void getData(SimpleGetListener<User> listener) {
        // The order matters: getRealTime only runs a query when a handler is already stored.
        addListener(listener);
        getRealTime();
    }

    public BmobRelation getOrders() {
        return orders;
    }

    public void setOrders(BmobRelation orders) {
        this.orders = orders;
    }

    /**
     * Grade 1 to 12: one more than the index of the first threshold above the experience.
     */
    public int getVipGrade() {
        // Worked with the default thresholds 6, 17, 29, …: exp 0 is below 6, giving grade 1. exp 6
        // is not below 6 but is below 17, giving grade 2. exp 20 first falls below 29, giving
        // grade 3. exp 2163 or more matches nothing and stays at 12. The loop reads 12 entries, so
        // a shorter array from setExpGrades would throw.
        int grade = 12;
        int[] grades = MyApp.getSetting().getExpGrades();
        for (int index = 0; index < 12; index++) {
            if (exp < grades[index]) {
                grade = index + 1;
                break;
            }
        }
        return grade;
    }

    public ShippingAddress getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(ShippingAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    /**
     * As an inner class, it reads the enclosing user's object id and clears that user's listener
     * list.
     */
    public class RealTimeHandler implements Serializable {
        private SimpleGetListener<User> mListener;

        public RealTimeHandler(SimpleGetListener<User> listener) {
            this.mListener = listener;
        }

        public void getRealTime() {
            BmobQuery<User> query = new BmobQuery<>();
            // Clears the cached results for User queries, so this fetch does not reuse a stored
            // answer.
            query.clearCachedResult(MyApp.getInstance(), User.class);
            query.getObject(MyApp.getInstance(), getObjectId(), mListener);
            // The list is cleared as soon as the request is sent. This handler keeps its own
            // listener, so that listener still receives the result.
            mListeners = null;
        }
    }
}
