/*
 * Holds, as public static String and int fields grouped in nested classes, the script addresses,
 * request field names and request codes for two server generations: TWS03052019 under Endpoints,
 * and TWS_2021 in the top-level fields and the classes after Endpoints. A caller picks the nested
 * class for one script, posts to its url and names the request fields with that class's key
 * strings. Request codes let a screen match a reply to the request that produced it. No field is
 * final, so each value is read at run time, and an assignment anywhere changes it for every
 * reader.
 */
package com.evrara.utils;

/**
 * All members are static, so they are reached through the class name, for example
 * ApiConstants.Endpoints.LoginParams.url; an instance would hold no state of its own.
 */
public class ApiConstants {

    // Hex-encoded DER public key
    public static String encodedKey = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100c008637f13ca1f443a7a8aecf7833885a033ae3031b7fe61edec5b9d93d9b0ab30c52cd3fddd344f67ebffad443cc452d9ec2da7d4ceeee37eeb2466851ff81155bb8963bbdec8a27813fc2dd85aeedecb2b0ba2f1fd8b37ecf9f4a82cd5ceb1d25befde3770e255855788f6eb0da1264aaf75dcbc862af58f3b61e4bfcfdab0b8ca3c6cdc4a468a6b0004556bce046788f336e83b31fbd6d0138d2a2f5165db464ccf450db8c504142cbdfe7414503b0b680ceb123c38d50fc786f008bf53f7f332ef5461970f18d6c6dd7d18565a8eb26026cd90927b7d88d4a6b0c6dcec1293329bfff7fd654b7e279025ee9ec18ec1005a7dcf05122a9f641cd95e0b98c10203010001";


    /**
     * Each nested class except FcmToken and RequestCodes pairs one script address with the field
     * names sent to it. As a result, several classes repeat the same address and the same key
     * string, such as tutor_id, and editing one copy leaves the others as they were.
     */
    public static class Endpoints {
        /**
         * The url here is the same string as the url of ConnectRequest, AccountUpdate,
         * DocumentUpload, PaymentStatus and TaskRequest, and each of those classes also declares
         * optionKey and taskKey with the values option and task.
         */
        public static class CommonKeys {

            public static String url = "https://www.learning-portal.example/TWS03052019/index.php";
            /**
             * Its path is the WS directory rather than TWS03052019, so it reaches a different
             * index.php from url; swapping the two sends the request to the other script.
             */
            public static String wsUrl = "https://www.learning-portal.example/WS/index.php";
            public static String optionKey = "option";
            public static String taskKey = "task";

            public static String typeKey = "type";
            public static String typeIdKey = "type_id";
            public static String concernKey = "concern";
            public static String demoIdKey = "demo_id";
            public static String userIdKey = "user_id";
            public static String connectIdKey = "connect_id";
            public static String tutorIdKey = "tutor_id";

            public static String examIdKey = "exam_id";
            public static String examQuestionIdKey = "exam_question_id";
            public static String timeTakenKey = "time_taken";
            public static String attemptKey = "attempt";
            public static String stageKey = "stage";

            public static String subjectIdKey = "subject_id";
            public static String chapterIdKey = "chapter_id";

            public static String firstNameKey = "first_name";
            public static String lastNameKey = "last_name";
            public static String userEmailKey = "user_email";

            public static String referralCodeKey = "referral_code";
            public static String builderKey = "builder";

            public static String sectionIdKey = "section_id";

            public static String reasonKey = "reason";
            /**
             * Spelled cityID, while CityInfo and AddressUpdate use city_id. The strings are not
             * equal, so a request has to use the key from the class for its own script.
             */
            public static String cityIdKey = "cityID";
        }

        public static class RechargeParams {
            public static String url = "https://www.learning-portal.example/TWS03052019/Recharge.php";
            public static String typeKey = "type";
            public static String userIdKey = "user_id";
            public static String numberKey = "number";
            public static String amountKey = "amount";
            public static String operatorKey = "operator";
            /**
             * The value servicetype has no underscore, unlike the snake_case names beside it, and
             * is sent exactly as written.
             */
            public static String serviceTypeKey = "servicetype";
            public static String builderKey = "builder";
        }

        /**
         * Declares only an address and no field names.
         */
        public static class CodesRequest {
            public static String url = "https://www.learning-portal.example/TWS03052019/GetCodes.php";
        }

        /**
         * LoginParams, RegistrationParams and the two OTP classes each declare their own username
         * key, and the login and registration ones also declare platform and device_name with
         * equal values. Renaming one of these fields means repeating the change in every class
         * that sends it.
         */
        public static class LoginParams {
            public static String url = "https://www.learning-portal.example/TWS03052019/Login.php";
            public static String usernameKey = "username";
            public static String passwordKey = "password";
            public static String platformKey = "platform";
            public static String deviceNameKey = "device_name";
        }

        /**
         * OtpVerification repeats these three keys, adds otpKey and posts to a separate
         * VerifyOtp.php. Requesting a code and checking it are therefore two requests to two
         * addresses.
         */
        public static class OtpRequest {
            public static String url = "https://www.learning-portal.example/TWS03052019/otp.php";
            public static String usernameKey = "username";
            public static String codeKey = "code";
            public static String typeKey = "type";
        }

        public static class OtpVerification {
            public static String url = "https://www.learning-portal.example/TWS03052019/VerifyOtp.php";
            public static String usernameKey = "username";
            public static String codeKey = "code";
            public static String typeKey = "type";
            public static String otpKey = "otp";
        }

        /**
         * Carries both codeKey and otpKey with the same values as in OtpVerification, plus
         * sourceKey, which no other class here declares.
         */
        public static class RegistrationParams {
            public static String url = "https://www.learning-portal.example/TWS03052019/Registration.php";
            public static String usernameKey = "username";
            public static String referralCodeKey = "referral_code";
            public static String passwordKey = "password";
            public static String deviceNameKey = "device_name";
            public static String platformKey = "platform";
            public static String codeKey = "code";
            public static String otpKey = "otp";
            public static String sourceKey = "source";
        }

        /**
         * Same address as CommonKeys.url, and its four keys have the same values as the matching
         * CommonKeys fields.
         */
        public static class ConnectRequest {
            public static String url = "https://www.learning-portal.example/TWS03052019/index.php";
            public static String optionKey = "option";
            public static String taskKey = "task";
            public static String connectIdKey = "connect_id";
            public static String tutorIdKey = "tutor_id";
        }


        public static class AreaRequest {
            public static String url = "https://www.learning-portal.example/TWS03052019/GetArea.php";
        }

        /**
         * Reaches Student.php under TWS03052019. StudentService.URL is a Student.php on another
         * host under TWS_2021, so the two are different scripts.
         */
        public static class StudentRequest {
            public static String url = "https://www.learning-portal.example/TWS03052019/Student.php";
            public static String typeKey = "type";
            public static String tutorIdKey = "tutor_id";
            public static String connectIdKey = "connect_id";
        }

        /**
         * Shares GetInfo.php with DegreeInfo, TutorInfo and CityInfo, and typeKey is the one key
         * all four declare.
         */
        public static class InfoDetails {
            public static String url = "https://www.learning-portal.example/TWS03052019/GetInfo.php";

            public static String typeKey = "type";
            public static String sectionKey = "section";
            /**
             * The value is hourmin with no underscore. HoursUpdate.hourMinKey is hour_min, so the
             * two are different field names.
             */
            public static String hourminKey = "hourmin";
            public static String tutorIdKey = "tutor_id";
            /**
             * Same string as SessionKeys.APP_VERSION_ORIGIN.
             */
            public static String userVersionKey = "user_version";
            public static String platformKey = "platform";
            public static String deviceNameKey = "device_name";
            /**
             * The four coordinate keys begin with a capital letter and carry a source or dest
             * suffix. They are distinct strings from the lat and lng of AttendanceParams and
             * DemoBooking, so one set cannot stand in for the other.
             */
            public static String latSourceKey = "Lat_source";
            public static String longSourceKey = "Long_source";
            public static String latDestKey = "Lat_dest";
            public static String longDestKey = "Long_dest";
            public static String userIdKey = "user_id";
        }

        /**
         * Posts to the same index.php as CommonKeys.url. It declares the current and new username
         * keys side by side with codeKey and otpKey, whose values match those of OtpVerification.
         */
        public static class AccountUpdate {

            public static String url = "https://www.learning-portal.example/TWS03052019/index.php";
            public static String optionKey = "option";
            public static String userIdKey = "user_id";
            public static String taskKey = "task";
            public static String usernameKey = "username";
            public static String newUsernameKey = "new_username";
            public static String codeKey = "code";
            public static String otpKey = "otp";
            public static String descriptionKey = "description";
        }

        /**
         * Same address as PtRequest, with the extra sectionKey; both classes use user_id.
         */
        public static class PtSection {
            public static String url = "https://www.learning-portal.example/TWS03052019/PT.php";
            public static String typeKey = "type";
            public static String userIdKey = "user_id";
            public static String sectionKey = "section";
        }

        /**
         * Holds keys for two generations. The lower-case url and its keys belong to TWS03052019,
         * while URL, ACTION, DATE and TIMER_FLAG belong to TWS_2021 on another host. Java names
         * are case-sensitive, so url and URL are separate fields.
         */
        public static class AttendanceParams {
            public static String url = "https://www.learning-portal.example/TWS03052019/Attendance.php";
            public static String typeKey = "type";
            public static String idKey = "id";
            public static String dateKey = "date";
            public static String userIdKey = "user_id";
            /**
             * The value selectcycle has no underscore and is sent as written.
             */
            public static String selectcycleKey = "selectcycle";
            public static String yearKey = "year";

            public static String latKey = "lat";
            public static String lngKey = "lng";
            public static String statusKey = "status";
            public static String validationKey = "validation";
            public static String netHoursKey = "net_hours";
            // TWS_2021 attendance entry (AddAttendanceActivity)
            public static String URL = "https://www.service.example/TWS_2021/Attendance.php";
            public static String ACTION = "action";
            /**
             * Holds the same date string as dateKey above, so both generations send the date under
             * one field name.
             */
            public static String DATE = "date";
            public static String TIMER_FLAG = "timer_flag";
        }


        /**
         * TutorProfileLookup has the same address and the same two key values. Editing one class
         * does not change the other, so the two stay equivalent only while both are kept alike.
         */
        public static class TutorProfileRequest {
            public static String url = "https://www.learning-portal.example/TWS03052019/TutorProfile.php";
            public static String typeKey = "type";
            public static String tutorIdKey = "tutor_id";
        }

        public static class TutorProfileLookup {
            /**
             * Same string as TutorProfileRequest.url and TutorBoard.url.
             */
            public static String url = "https://www.learning-portal.example/TWS03052019/TutorProfile.php";
            public static String typeKey = "type";
            public static String tutorIdKey = "tutor_id";
        }

        /**
         * Same GetInfo.php address as InfoDetails; degreeIdKey is the only key here that
         * InfoDetails lacks.
         */
        public static class DegreeInfo {
            public static String url = "https://www.learning-portal.example/TWS03052019/GetInfo.php";
            public static String typeKey = "type";
            public static String degreeIdKey = "degree_id";
            public static String tutorIdKey = "tutor_id";
        }


        /**
         * The TWS03052019 Demo.php. DemoParams.URL is a TWS_2021 Demo.php on another host, and the
         * two classes share no key.
         */
        public static class DemoBooking {
            public static String url = "https://www.learning-portal.example/TWS03052019/Demo.php";
            public static String typeKey = "type";
            public static String demoIdKey = "demo_id";
            public static String tutorIdKey = "tutor_id";
            public static String latKey = "lat";
            public static String lngKey = "lng";
        }


        public static class TutorInfo {
            public static String url = "https://www.learning-portal.example/TWS03052019/GetInfo.php";
            public static String typeKey = "type";
            public static String tutorIdKey = "tutor_id";
        }

        /**
         * Shares TutorQueries.php with TutorQueryFilter, which adds filter_type to the common
         * typeKey.
         */
        public static class TutorQueryParams {
            public static String url = "https://www.learning-portal.example/TWS03052019/TutorQueries.php";
            public static String typeKey = "type";
            public static String userIdKey = "user_id";
            public static String idKey = "id";
            public static String useWalletKey = "use_wallet";
            public static String queryIdKey = "query_id";
        }

        /**
         * orderIdKey is the same order_id string that PaymentStatus declares, and tutorIdKey and
         * builderKey repeat the CommonKeys values.
         */
        public static class RedeemOrder {
            public static String url = "https://www.learning-portal.example/TWS03052019/Redeem.php";
            public static String serviceKey = "service";
            public static String productIdKey = "product_id";
            public static String orderIdKey = "order_id";

            public static String userIdKey = "user_id";
            public static String productNameKey = "product_name";
            public static String productQtyKey = "product_qty";
            public static String emailKey = "email";

            public static String firstNameKey = "first_name";
            public static String lastNameKey = "last_name";
            public static String userUpdateKey = "user_update";
            public static String mobileKey = "mobile";
            public static String productAmountKey = "product_amount";
            public static String builderKey = "builder";
            public static String tutorIdKey = "tutor_id";
        }

        /**
         * First of nine classes on the same UpdateProfile.php: PersonalUpdate, AboutUpdate,
         * SubjectUpdate, AddressUpdate, TeachingAreaUpdate, HoursUpdate, AvailabilityUpdate,
         * EducationUpdate and ProfileUpdate. All nine declare typeKey, and all but ProfileUpdate
         * declare tutorIdKey.
         */
        public static class PersonalUpdate {
            public static String url = "https://www.learning-portal.example/TWS03052019/UpdateProfile.php";
            public static String typeKey = "type";
            public static String fullnameKey = "fullname";
            public static String genderKey = "gender";
            public static String emailKey = "email";
            public static String tutorIdKey = "tutor_id";

            /**
             * The bank fields and dob share this class and address with the name, gender and email
             * fields above.
             */
            public static String bankNameKey = "bank_name";
            public static String ifscCodeKey = "ifsc_code";
            public static String holderNameKey = "holder_name";
            public static String accNoKey = "acc_no";
            public static String bankIdKey = "bank_id";
            public static String dobKey = "dob";
        }

        public static class AboutUpdate {
            public static String url = "https://www.learning-portal.example/TWS03052019/UpdateProfile.php";
            public static String typeKey = "type";
            public static String expYearKey = "exp_year";
            public static String aboutKey = "about";
            public static String tutorIdKey = "tutor_id";

            public static String isTutorKey = "is_tutor";
            public static String occupationKey = "occupation";
            public static String transportationKey = "transportation";
        }

        public static class SubjectUpdate {
            public static String url = "https://www.learning-portal.example/TWS03052019/UpdateProfile.php";
            public static String typeKey = "type";
            public static String subjectIdKey = "subject_id";
            public static String tutorIdKey = "tutor_id";
        }

        /**
         * Uses longitude and latitude written in full, not the lat and lng of other classes. Its
         * cityIdKey is city_id, not the cityID of CommonKeys.
         */
        public static class AddressUpdate {
            public static String url = "https://www.learning-portal.example/TWS03052019/UpdateProfile.php";
            public static String typeKey = "type";
            public static String cityIdKey = "city_id";
            public static String areaKey = "area";
            public static String tutorIdKey = "tutor_id";

            public static String otherAreaKey = "other_area";
            public static String otherCityKey = "other_city";
            public static String flatKey = "flat";
            public static String streetNumberKey = "street_number";
            public static String addressKey = "address";
            public static String zipKey = "zip";
            public static String landmarkKey = "landmark";
            public static String longitudeKey = "longitude";
            public static String latitudeKey = "latitude";
        }

        /**
         * teachInKey and areaIdKey are declared only here.
         */
        public static class TeachingAreaUpdate {
            public static String url = "https://www.learning-portal.example/TWS03052019/UpdateProfile.php";
            public static String typeKey = "type";
            public static String teachInKey = "teach_in";
            public static String areaIdKey = "area_id";
            public static String tutorIdKey = "tutor_id";
        }

        public static class HoursUpdate {
            public static String url = "https://www.learning-portal.example/TWS03052019/UpdateProfile.php";
            public static String typeKey = "type";
            public static String hourMaxKey = "hour_max";
            public static String hourMinKey = "hour_min";
            public static String tutorIdKey = "tutor_id";
        }

        public static class AvailabilityUpdate {
            public static String url = "https://www.learning-portal.example/TWS03052019/UpdateProfile.php";
            public static String typeKey = "type";
            public static String availabilityKey = "availability";
            public static String tutorIdKey = "tutor_id";
        }

        public static class EducationUpdate {
            public static String url = "https://www.learning-portal.example/TWS03052019/UpdateProfile.php";
            public static String typeKey = "type";
            public static String degreeKey = "degree";
            public static String courseKey = "course";
            public static String specificationKey = "specification";
            public static String universityNameKey = "university_name";
            /**
             * The value year equals AttendanceParams.yearKey, but the two belong to different
             * scripts.
             */
            public static String yearKey = "year";
            public static String tutorIdKey = "tutor_id";
        }

        public static class PtRequest {
            public static String url = "https://www.learning-portal.example/TWS03052019/PT.php";
            public static String typeKey = "type";
            public static String userIdKey = "user_id";
        }

        /**
         * Declares both idKey and typeIdKey. The type_id value equals CommonKeys.typeIdKey, and
         * typeKey is a separate field.
         */
        public static class RatingSubmit {
            public static String url = "https://www.learning-portal.example/TWS03052019/Rating.php";
            public static String typeKey = "type";
            public static String tutoringAtmosphereKey = "tutoring_atmosphere";
            public static String idKey = "id";
            public static String behaviorParentKey = "behavior_parent";
            public static String behaviorStudentKey = "behavior_student";
            public static String testKey = "test";
            public static String easeSecurityKey = "ease_security";
            public static String reviewKey = "review";
            public static String typeIdKey = "type_id";
        }

        /**
         * Declares no address, only the fcm_id field name.
         */
        public static class FcmToken {
            public static String fcmIdKey = "fcm_id";
        }

        /**
         * Same address as CommonKeys.url. enctypeKey is upper case ENCTYPE, unlike every other
         * value in this class.
         */
        public static class DocumentUpload {
            public static String url = "https://www.learning-portal.example/TWS03052019/index.php";
            public static String typeKey = "type";

            public static String optionKey = "option";
            public static String taskKey = "task";
            public static String userIdKey = "user_id";
            public static String mydpKey = "mydp";
            public static String mydocKey = "mydoc";
            public static String enctypeKey = "ENCTYPE";
            public static String connectionKey = "connection";
        }

        /**
         * Same index.php as CommonKeys.url; adds status, order_id and payload to option and task.
         */
        public static class PaymentStatus {
            public static String url = "https://www.learning-portal.example/TWS03052019/index.php";
            public static String optionKey = "option";
            public static String taskKey = "task";
            public static String statusKey = "status";
            public static String orderIdKey = "order_id";
            public static String payloadKey = "payload";
        }

        public static class ProfileUpdate {
            public static String url = "https://www.learning-portal.example/TWS03052019/UpdateProfile.php";
            public static String typeKey = "type";
        }

        /**
         * ExamTest, BookingDetails and TutorSearch name their selector req_type rather than type,
         * so the typeKey of other classes is a different field name.
         */
        public static class ExamTest {
            public static String url = "https://www.learning-portal.example/TWS03052019/Test.php";
            public static String reqTypeKey = "req_type";
            public static String examIdKey = "exam_id";
        }

        public static class BookingDetails {
            public static String url = "https://www.learning-portal.example/TWS03052019/Details.php";
            public static String reqTypeKey = "req_type";
            public static String actionKey = "action";
            public static String tutorIdKey = "tutor_id";
            public static String classIdKey = "class_id";
            public static String subjectIdKey = "subject_id";

            /**
             * The exam date and time keys sit in the same class as the class, subject and chapter
             * keys; chapterIdKey equals CommonKeys.chapterIdKey.
             */
            public static String examDateKey = "exam_date";
            public static String examTimeKey = "exam_time";
            public static String chapterIdKey = "chapter_id";
        }

        /**
         * boardTypeKey is board_type, while TutorBoard.boardKey is board; the two are separate
         * field names.
         */
        public static class TutorSearch {
            public static String url = "https://www.learning-portal.example/TWS03052019/GetTutorsInfo.php";
            public static String reqTypeKey = "req_type";
            public static String boardTypeKey = "board_type";
            public static String classIdKey = "class_id";
            public static String subjectIdKey = "subject_id";
            public static String tutorIdKey = "tutor_id";
        }

        public static class CityInfo {
            public static String url = "https://www.learning-portal.example/TWS03052019/GetInfo.php";
            public static String typeKey = "type";
            public static String cityIdKey = "city_id";
            public static String userIdKey = "user_id";
        }

        /**
         * Third class on TutorProfile.php, after TutorProfileRequest and TutorProfileLookup; it
         * adds boardKey to the same two keys.
         */
        public static class TutorBoard {
            public static String url = "https://www.learning-portal.example/TWS03052019/TutorProfile.php";
            public static String typeKey = "type";
            public static String tutorIdKey = "tutor_id";

            public static String boardKey = "board";
        }

        public static class TutorQueryFilter {
            public static String url = "https://www.learning-portal.example/TWS03052019/TutorQueries.php";
            public static String typeKey = "type";

            public static String filterTypeKey = "filter_type";
        }


        public static class TaskRequest {
            public static String url = "https://www.learning-portal.example/TWS03052019/index.php";
            public static String optionKey = "option";
            public static String taskKey = "task";
            public static String userIdKey = "user_id";
        }

        /**
         * Names the account by username, not user_id, and carries the new password twice under
         * password and confirm_password.
         */
        public static class ChangePassword {
            public static String url = "https://www.learning-portal.example/TWS03052019/ChangePassword.php";
            public static String usernameKey = "username";
            public static String passwordKey = "password";
            public static String confirmPasswordKey = "confirm_password";
        }

        /**
         * Ints that let a screen match a reply to its request. A value only has to differ from the
         * other codes that the same screen compares, and several fields here share a value.
         * Because the fields are not final they are not constant expressions, so they cannot be
         * used as case labels in a switch.
         */
        public static class RequestCodes {

            /**
             * Each requestCodeN field holds N, so its name states its value. The numbers skip some
             * values, for example 100 and 106 to 111.
             */
            public static int requestCode99 = 99;
            public static int requestCode101 = 101;
            public static int requestCode102 = 102;
            public static int requestCode103 = 103;
            public static int requestCode104 = 104;
            public static int requestCode105 = 105;
            public static int requestCode112 = 112;
            public static int requestCode113 = 113;
            public static int requestCode114 = 114;
            public static int requestCode115 = 115;
            public static int requestCode119 = 119;
            public static int requestCode120 = 120;
            public static int requestCode123 = 123;
            public static int requestCode127 = 127;
            public static int requestCode128 = 128;
            public static int requestCode131 = 131;
            public static int requestCode132 = 132;
            public static int requestCode133 = 133;
            public static int requestCode134 = 134;
            public static int requestCode135 = 135;
            public static int requestCode136 = 136;
            public static int requestCode138 = 138;
            public static int requestCode140 = 140;
            public static int requestCode141 = 141;
            public static int requestCode142 = 142;
            public static int requestCode143 = 143;
            public static int requestCode145 = 145;
            public static int requestCode225 = 225;
            public static int requestCode226 = 226;
            public static int requestCode227 = 227;
            public static int requestCode228 = 228;
            public static int requestCode230 = 230;
            public static int requestCode258 = 258;
            public static int requestCode260 = 260;
            public static int requestCode262 = 262;
            public static int requestCode263 = 263;
            public static int requestCode264 = 264;
            public static int requestCode270 = 270;
            public static int requestCode276 = 276;
            public static int requestCode277 = 277;
            public static int requestCode278 = 278;
            public static int requestCode279 = 279;
            public static int requestCode281 = 281;
            public static int requestCode282 = 282;
            public static int requestCode285 = 285;
            public static int requestCode286 = 286;
            public static int requestCode287 = 287;
            public static int requestCode288 = 288;
            public static int requestCode290 = 290;
            public static int requestCode291 = 291;
            public static int requestCode292 = 292;
            public static int requestCode293 = 293;
            public static int requestCode294 = 294;
            public static int requestCode295 = 295;
            public static int requestCode296 = 296;
            public static int requestCode297 = 297;
            public static int requestCode298 = 298;
            public static int requestCode299 = 299;
            public static int requestCode300 = 300;
            public static int requestCode301 = 301;
            public static int requestCode302 = 302;
            public static int requestCode303 = 303;
            public static int requestCode304 = 304;
            public static int requestCode305 = 305;
            public static int requestCode306 = 306;
            public static int requestCode307 = 307;
            public static int requestCode308 = 308;
            public static int requestCode309 = 309;
            public static int requestCode310 = 310;
            public static int requestCode311 = 311;
            public static int requestCode312 = 312;
            public static int requestCode313 = 313;
            public static int requestCode314 = 314;
            public static int requestCode317 = 317;
            public static int requestCode318 = 318;
            public static int requestCode319 = 319;
            public static int requestCode320 = 320;
            public static int requestCode321 = 321;
            public static int requestCode322 = 322;
            public static int requestCode323 = 323;
            public static int requestCode325 = 325;
            public static int requestCode326 = 326;
            public static int requestCode327 = 327;
            public static int requestCode328 = 328;
            public static int requestCode329 = 329;
            public static int requestCode330 = 330;
            public static int requestCode331 = 331;
            public static int requestCode332 = 332;
            public static int requestCode333 = 333;
            public static int requestCode334 = 334;
            public static int requestCode335 = 335;
            public static int requestCode336 = 336;
            public static int requestCode337 = 337;
            public static int requestCode339 = 339;
            public static int requestCode340 = 340;
            public static int requestCode341 = 341;
            public static int requestCode342 = 342;
            public static int requestCode343 = 343;
            public static int requestCode344 = 344;
            public static int requestCode345 = 345;
            public static int requestCode347 = 347;
            public static int requestCode348 = 348;
            public static int requestCode350 = 350;
            /**
             * Declared after requestCode350, but field order has no effect on any value.
             */
            public static int requestCode349 = 349;
            // Second code sharing the value 350
            public static int requestCode350Alt = 350;
            // Named codes; each value differs from every other code its screen compares with.
            public static int profileMeter = 701;
            /**
             * Together with profileMeter, these run from 701 to 723, one apart in declaration
             * order. A new code here could take 724, which no field in this class holds.
             */
            public static int queryRules = 702;
            public static int wallet = 703;
            public static int checkoutRequest = 704;
            public static int progressReport = 705;
            public static int queryDetailsCode = 706;
            public static int claimQueryCode = 707;
            public static int LOAD_COURSES = 708;
            public static int LOAD_DEGREES = 709;
            public static int UPDATE_EDUCATION = 710;
            public static int LOAD_EDUCATION = 711;
            public static int areasRequestCode = 712;
            public static int boardsRequestCode = 713;
            public static int classesRequestCode = 714;
            public static int subjectsRequestCode = 715;
            public static int orderHistoryRequest = 716;
            public static int requestCodeCityList = 717;
            public static int requestCodeAreaList = 718;
            public static int requestCodeAddressUpdate = 719;
            public static int requestCodeTutorBoard = 720;
            public static int raiseConcernCode = 721;
            public static int concernReasonsCode = 722;
            public static int SUBMIT_FEEDBACK_REQ = 723;
            /**
             * dashboard through updateBasicUserDetail take 601 to 609 in order; none of these
             * equals a requestCodeN value or any code in the 701 block.
             */
            public static int dashboard = 601;
            public static int claimQuery = 602;
            public static int claimWithWallet = 603;
            public static int distance = 604;
            public static int walletPoints = 605;
            public static int demoExam = 606;
            public static int getNabuExamQuestion = 607;
            public static int saveNabuExam = 608;
            public static int updateBasicUserDetail = 609;
            // TWS_2021 codes (the former utils.RequestCodes); MENTEE_QUESTIONS is the 562 that MenteeRatingActivity retries
            public static int MENTEE_QUESTIONS = 562;
            /**
             * 563 is also the value of CHECK_ATTENDANCE and SEND_VERIFY_OTP_REQUEST. A screen that
             * compared a reply against two of these three could not tell them apart.
             */
            public static int SAVE_MENTEE_FEEDBACK = 563;
            /**
             * 574 is shared with PAYMENT_DETAILS below.
             */
            public static int CHAPTER_LIST = 574;
            public static int PAYMENT_LISTING = 575;
            /**
             * 577 is held only by RAISE_CONCERN, and raiseConcernCode is the separate value 721.
             */
            public static int RAISE_CONCERN = 577;
            /**
             * bankListRequestCode, benchmarkReportRequestCode and benchmarkRulesRequestCode run
             * from 401 to 403. With 407 to 409 below, none of these six values is used by any
             * other field.
             */
            public static int bankListRequestCode = 401;
            public static int benchmarkReportRequestCode = 402;
            public static int benchmarkRulesRequestCode = 403;
            // AddTestActivity retries by these and the three list codes above, so they differ
            public static int subSubjectsRequestCode = 407;
            /**
             * Holds 408, a different value from CHAPTER_LIST's 574, so the two chapter codes are
             * not interchangeable.
             */
            public static int chaptersRequestCode = 408;
            public static int addTestRequestCode = 409;
            // TWS_2021 codes; MY_STUDENTS and CONCERN_FAQ are the 562 their screens retry on
            public static int MY_STUDENTS = 562;
            public static int CHECK_ATTENDANCE = 563;
            public static int CONCERN_FAQ = 562;
            /**
             * 562 is held by four fields in all: MENTEE_QUESTIONS, MY_STUDENTS, CONCERN_FAQ and
             * this one.
             */
            public static int SEND_OTP_REQUEST = 562;
            public static int SEND_VERIFY_OTP_REQUEST = 563;
            /**
             * 564 is held only by this field.
             */
            public static int USER_STEP_REQUEST = 564;
            public static int PAYMENT_DETAILS = 574;
            // Named codes; the first four share the value of the same request made elsewhere.
            public static int acceptedDemos = 136;
            public static int tutorConnects = 322;
            /**
             * myStudents is 119, not the 562 of MY_STUDENTS; Java names are case-sensitive, so
             * these are separate fields with different values.
             */
            public static int myStudents = 119;
            public static int subjectProgress = 143;
            /**
             * 289 has no requestCode289 counterpart; the numbered codes go from 288 to 290.
             */
            public static int referenceCode = 289;
        }

    }


    // TWS_2021 requests: one index.php address, told apart by the "module" and "type" keys.
    public static String URL = "https://portal.example/TWS_2021/index.php";
    /**
     * TYPE, NAME_TYPE, ConcernApiKeys.TYPE and ApiConstants3.TYPE_PARAM all hold type. MODULE
     * equals ConcernApiKeys.MODULE, ApiConstants3.KEY_MODULE and ApiParams.MODULE.
     */
    public static String TYPE = "type";
    public static String MODULE = "module";

    /**
     * URL is the same string as the top-level URL. REASON equals CommonKeys.reasonKey and
     * ApiConstants3.REASON.
     */
    public static class ConcernApiKeys {
        public static String URL = "https://portal.example/TWS_2021/index.php";
        public static String TYPE = "type";
        public static String MODULE = "module";
        public static String DETAILS = "details";
        public static String CONCERN_TYPE = "concern_type";
        public static String REFERENCE_ID = "reference_id";
        public static String REASON = "reason";
    }

    /**
     * Only the address and the status key; no other class here declares STATUS in upper case.
     */
    public static class DemoParams {
        public static String URL = "https://portal.example/TWS_2021/Demo.php";
        public static String STATUS = "status";
    }
    // UPPER_CASE keys of the TWS_2021 screens (formerly utils.ApiConstants3)
    public static class ApiConstants3 {
        /**
         * Five fields hold this same address: this one, the top-level URL, BASE_URL, API_URL and
         * ConcernApiKeys.URL. Moving the host means editing all five.
         */
        public static String BASE_URL = "https://portal.example/TWS_2021/index.php";
        public static String ACTION_PARAM = "action";
        public static String TYPE_PARAM = "type";
        public static String KEY_MODULE = "module";
        /**
         * KEY_METHOD, CATEGORY, DESCRIPTION and RAISED_BY appear only in this upper-case set,
         * while OPTION and TASK repeat the top-level values.
         */
        public static String KEY_METHOD = "method";
        public static String OPTION = "option";
        public static String TASK = "task";
        public static String CATEGORY = "category";
        public static String DESCRIPTION = "description";
        public static String RAISED_BY = "raised_by";
        public static String REASON = "reason";
    }
    // TWS_2021 generation: the hosts and paths its screens use literally elsewhere
    public static String BASE_URL = "https://portal.example/TWS_2021/index.php";
    public static String API_URL = "https://portal.example/TWS_2021/index.php";
    /**
     * Another host and script from BASE_URL, and also not the InfoDetails address, so sign-up
     * lookups and index.php calls go to different servers.
     */
    public static String BASE_SIGNUP_API = "https://www.learnportal.example/TWS_2021/GetInfo.php";
    public static String OPTION = "option";
    public static String TASK = "task";
    public static String NAME_TYPE = "type";
    /**
     * device_type is a separate name from the device_id and device_name of ProfileKeys.
     */
    public static String DEVICE_TYPE = "device_type";

    /**
     * ACTION equals ApiConstants3.ACTION_PARAM, StudentParams.ACTION and AttendanceParams.ACTION.
     */
    public static class ApiParams {
        public static String MODULE = "module";
        public static String ACTION = "action";
    }

    public static class ProfileKeys {
        // VerifyOtp.php takes the mobile number as "username"
        public static String PROFILE_MOBILE = "username";
        /**
         * device_id and device_name are two separate fields, and PROFILE_DEVICE_NAME equals the
         * deviceNameKey of the login and registration classes.
         */
        public static String PROFILE_DEVICE_ID = "device_id";
        public static String PROFILE_DEVICE_NAME = "device_name";
    }

    public static class SessionKeys {
        /**
         * Same user_version string as InfoDetails.userVersionKey.
         */
        public static String APP_VERSION_ORIGIN = "user_version";
    }

    public static class StudentParams {
        /**
         * Same action string as ApiParams.ACTION.
         */
        public static String ACTION = "action";
    }

    public static class StudentService {
        /**
         * A TWS_2021 Student.php on a different host from Endpoints.StudentRequest.url.
         */
        public static String URL = "https://www.service.example/TWS_2021/Student.php";
    }

}
