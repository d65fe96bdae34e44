/*
 * Declares, for Retrofit, the backend's HTTP endpoints: OTP and registration, login, location
 * lists, timeline posts, likes, comments, follows, profiles, notifications, groups, chat and file
 * uploads. Every method is a POST to a PHP script relative to the Retrofit base URL and returns a
 * Call whose body Retrofit's configured converter turns into the named pojo type. Form-encoded
 * methods send plain strings as fields, and multipart methods send files and RequestBody values as
 * parts. The interface holds no state, so any ordering between calls (send OTP, then register or
 * change a password) is left to the caller, and paged lists pass an int OFFSET that the caller
 * advances.
 */
package retrofit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pojoClasses.AllTagsPojo;
import pojoClasses.ChatMembersPojo;
import pojoClasses.ChatMessagePojo;
import pojoClasses.CityPojo;
import pojoClasses.CityStateCountryPojo;
import pojoClasses.CommentResponsePojo;
import pojoClasses.FcmTokenPojo;
import pojoClasses.FfollowerPojo;
import pojoClasses.FileUploadPojo;
import pojoClasses.GroupMembersPojo;
import pojoClasses.LoginPojo;
import pojoClasses.MemberForGroupPojo;
import pojoClasses.NotificationPojo;
import pojoClasses.NotifyDetailsPojo;
import pojoClasses.OtherUserProfPojo;
import pojoClasses.PostCommentUserPojo;
import pojoClasses.PostLikedUserPojo;
import pojoClasses.RegLoginPojo;
import pojoClasses.RegistrationPojo;
import pojoClasses.ReplyCommentPojo;
import pojoClasses.RespSendMessagePojo;
import pojoClasses.SearchUsersPojo;
import pojoClasses.SelfUserProfilePojo;
import pojoClasses.SendOtp;
import pojoClasses.ServerResponse;
import pojoClasses.TehsilPojo;
import pojoClasses.TimelinePostPojo;
import pojoClasses.UpdateLikePojo;
import pojoClasses.VillagePojo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiInterface {

    //Sending OTP
    @FormUrlEncoded
    @POST("SendOTPVerify.php")
    Call<SendOtp> sendOtp(@Field("mobileno") String mobileno,
                                @Field("emailid") String emailid,
                                @Field("appname") String appname);

    /**
     * Takes the same three fields as sendOtp and returns the same SendOtp type, so one response
     * handler can serve both the first request and a resend. Only the script name differs. If a
     * null emailid is passed, Retrofit omits that field rather than sending an empty value, so the
     * server receives only mobileno and appname.
     */
    @FormUrlEncoded
    @POST("ResendOTP.php")
    Call<SendOtp> resendOtp(@Field("mobileno") String mobileno,
                            @Field("emailid") String emailid,
                            @Field("appname") String appname);

    /**
     * Sends just the mobile number and parses the reply as RegistrationPojo. That type is also the
     * result of many endpoints below that report only an outcome, such as removeNotification,
     * sharePost, changePassword and logoutApp, so a change to its fields affects all of them. A
     * null mobileno yields a request whose body carries no field at all.
     */
    @FormUrlEncoded
    @POST("mobile_is_exist.php")
    Call<RegistrationPojo> checkMobileExist(@Field("mobileno") String mobileno);

    //Registration API
    @FormUrlEncoded
    @POST("registration_group_login.php")
    Call<RegLoginPojo> getRegistration(@Field("fullname") String fullname,
                                 @Field("mobileno") String mobileno,
                                 @Field("emailid") String emailid,
                                 @Field("gender") String gender,
                                 @Field("password") String password,
                                 @Field("city") String city,
                                 @Field("state") String state,
                                 @Field("country") String country,
                                 @Field("cs_id") String cs_id,
                                 @Field("tehsil_name") String tehsil_name,
                                 @Field("village_name") String village_name,
                                 @Field("is_admin") String is_admin,
                                 @Field("request_accepted") String request_accepted);

    //Login API
    @FormUrlEncoded
    @POST("login.php")
    Call<LoginPojo> getLogindetails(@Field("emailid") String emailid,
                             @Field("password") String password);


    //Get City List
    @POST("user_city.php")
    Call<CityPojo> getCityList();

    //Get Tehsil List
    @FormUrlEncoded
    @POST("get_tehsil_list.php")
    Call<TehsilPojo> getTehsilList(@Field("cs_id") String cs_id);

    //Get Village List
    @FormUrlEncoded
    @POST("get_village_list.php")
    Call<VillagePojo> getVillageList(@Field("tehsil_id") String tehsil_id);

    //Forget Password
    @FormUrlEncoded
    @POST("ForgotPassOTP.php")
    Call<SendOtp> sendOtpbyMobile(@Field("mobileno") String mobileno,
                                        @Field("appname") String appname);

    /**
     * Sends the mobile number and the new password as two form fields, with no OTP or old password
     * in this request. The forgot-password flow therefore relies on the caller having first used
     * sendOtpbyMobile just above and checked the returned code before calling this. The result
     * uses the same RegistrationPojo type as the other status-only calls. For comparison,
     * changePassword further down identifies the user by u_id and also sends old_password.
     */
    @FormUrlEncoded
    @POST("change_pass_by_mob.php")
    Call<RegistrationPojo> changePassByMobile(@Field("mobileno") String mobileno,
                                        @Field("new_password") String new_password);

    //Fetch Notification List
    @FormUrlEncoded
    @POST("get_notifications.php")
    Call<NotificationPojo> getNotification(@Field("login_user_id") String login_user_id);

    //Remove Notification
    @FormUrlEncoded
    @POST("remove_notification.php")
    Call<RegistrationPojo> removeNotification(@Field("notify_id") String notify_id);


    //Fetch All Post to display timeline
    @FormUrlEncoded
    @POST("GetAllPost.php")
    Call<TimelinePostPojo> getTimeLinePostList(@Field("login_user_id") String login_user_id,
                                               @Field("OFFSET") int OFFSET);
    //Fetch All Post to display timeline//Ffollower
    @FormUrlEncoded
    @POST("ffollower_timelinepost.php")
    Call<TimelinePostPojo> getFFTimeLinePostList(@Field("login_user_id") String login_user_id,
                                                 @Field("ffollower_user_id") String ffollower_user_id);

    //Update Like status
    @FormUrlEncoded
    @POST("group_like_status.php")
    Call<UpdateLikePojo> updateLikeStatus(@Field("u_id") String u_id,
                                      @Field("tmp_id") String tmp_id,
                                      @Field("like_status") String like_status);

    //Update Like status for comment
    @FormUrlEncoded
    @POST("likeof_comment_status.php")
    Call<UpdateLikePojo> updateCommentLikeStatus(@Field("u_id") String u_id,
                                          @Field("comment_id") String comment_id,
                                          @Field("like_status") String like_status);


    //Share Post
    @FormUrlEncoded
    @POST("share_timeline_post.php")
    Call<RegistrationPojo> sharePost(@Field("u_id") String u_id,
                            @Field("tmp_id") String tmp_id);


    //Follow Unfollow Update status
    @FormUrlEncoded
    @POST("group_follow_unfollow.php")
    Call<UpdateLikePojo> followUnfollow(@Field("self_user") String self_user,
                                     @Field("other_user") String other_user,
                                     @Field("follow_status") String follow_status);

    //Get Liked user List
    @FormUrlEncoded
    @POST("post_liked_users.php")
    Call<PostLikedUserPojo> getLikdeUsers(@Field("tmp_id") String tmp_id);

    //Get Self Profile Data
    @FormUrlEncoded
    @POST("self_user_profile.php")
    Call<SelfUserProfilePojo> getSelfUserProf(@Field("login_user_id") String login_user_id);

    //Get Other User Profile Data
    @FormUrlEncoded
    @POST("other_user_profile.php")
    Call<OtherUserProfPojo> getOtherUserProf(@Field("login_user_id") String login_user_id,
                                             @Field("other_user_id") String other_user_id);

    //Get All Admin Post
    @FormUrlEncoded
    @POST("GetAllAdminPost.php")
    Call<TimelinePostPojo> getAllAdminPost(@Field("login_user_id") String login_user_id);

    //Create New Text Post
    @FormUrlEncoded
    @POST("create_new_text_post.php")
    Call<ServerResponse> uploadTextPost(@Field("user_id") String user_id,
                                             @Field("post_comment") String post_comment,
                                             @Field("tag_name") String tag_name,
                                             @Field("is_admin") String is_admin);

    //Create New Post with attachment
    @Multipart
    @POST("create_new_post.php")
    Call<ServerResponse> uploadFile(@Part MultipartBody.Part file,
                                    @Part("file") RequestBody name,
                                    @Part("user_id") RequestBody user_id,
                                    @Part("post_comment") RequestBody post_comment,
                                    @Part("file_type") RequestBody file_type,
                                    @Part("tag_name") RequestBody tag_name,
                                    @Part("is_admin") RequestBody is_admin);

    //Create New Group with image
    @Multipart
    @POST("create_new_group.php")
    Call<RegistrationPojo> createNewGroup(@Part MultipartBody.Part file,
                                          @Part("file") RequestBody name,
                                          @Part("created_u_id") RequestBody created_u_id,
                                          @Part("group_name") RequestBody group_name,
                                          @Part("all_user_id") RequestBody all_user_id);

    //Create New Group without image
    @FormUrlEncoded
    @POST("create_new_group_no_image.php")
    Call<RegistrationPojo> createNewGroupNoImage(@Field("created_u_id") String created_u_id,
                                          @Field("group_name") String group_name,
                                          @Field("all_user_id") String all_user_id);


    //Get All Tags for Tags Screen
    @FormUrlEncoded
    @POST("get_tags.php")
    Call<AllTagsPojo> getAllTags(@Field("login_user_id") String login_user_id);

    //Upload Image
    @Multipart
    @POST("upload_image.php")
    Call<ServerResponse> uploadFile(@Part MultipartBody.Part file,
                                    @Part("file") RequestBody name);

    //Share Attachment in Chat
    @Multipart
    @POST("share_attach_file.php")
    Call<RespSendMessagePojo> shareAttachFile(@Part MultipartBody.Part file,
                                    @Part("file") RequestBody file_name,
                                    @Part("sender_id") RequestBody sender_id,
                                    @Part("receiver_id") RequestBody receiver_id,
                                    @Part("chat_message") RequestBody chat_message,
                                    @Part("group_index") RequestBody group_index,
                                    @Part("file_type") RequestBody file_type);

    //Post New Comment
    @FormUrlEncoded
    @POST("create_new_comment.php")
    Call<RegistrationPojo> createNewComment(@Field("tmp_id") String tmp_id,
                                     @Field("u_id") String u_id,
                                     @Field("comment_msg") String comment_msg);

    //Change Group Image
    @Multipart
    @POST("group_image_change.php")
    Call<ServerResponse> groupImageChange(@Part MultipartBody.Part file,
                                          @Part("file") RequestBody file_name,
                                          @Part("group_id") RequestBody group_id,
                                          @Part("user_id") RequestBody user_id);

    //Get All Replies of a Comment
    @FormUrlEncoded
    @POST("all_reply_comment.php")
    Call<ReplyCommentPojo> getAllReply(@Field("comment_id") String comment_id);

    //Reply to Comment
    @FormUrlEncoded
    @POST("create_comment_reply.php")
    Call<RegistrationPojo> createCommentReply(@Field("comment_id") String comment_id,
                                              @Field("u_id") String u_id,
                                              @Field("reply_msg") String reply_msg);

    //Search Users
    @FormUrlEncoded
    @POST("get_search_users.php")
    Call<SearchUsersPojo> getSearchUsers(@Field("login_user_id") String u_id,
                                       @Field("OFFSET") int OFFSET);

    //Get Ffollower List
    @FormUrlEncoded
    @POST("get_ffollower_users.php")
    Call<FfollowerPojo> getFfollower(@Field("other_user_id") String other_user_id,
                                           @Field("isffollower") String isffollower);

    //Upload File to Server
    @Multipart
    @POST("upload_to_server.php")
    Call<FileUploadPojo> getFileuploadpojo(@Part MultipartBody.Part files);

    //Upload Two Files
    @Multipart
    @POST("upload_multiple_files.php")
    Call<ServerResponse> uploadMulFile(@Part MultipartBody.Part file1,
                                    @Part MultipartBody.Part file2
                                    );

    //change Password
    @FormUrlEncoded
    @POST("change_password.php")
    Call<RegistrationPojo> changePassword(@Field("u_id") String u_id,
                                          @Field("old_password") String old_password,
                                          @Field("new_password") String new_password);

    //Remove Timeline Post
    @FormUrlEncoded
    @POST("remove_timeline_post.php")
    Call<RegistrationPojo> removeTimelinePost(@Field("tmp_id") String tmp_id,
                                            @Field("self_user") String self_user);

    //Get All City, State, Country list
    @POST("city_state_country.php")
    Call<CityStateCountryPojo> getCityStateCountry();

    //Get Users who Commented on a Post
    @FormUrlEncoded
    @POST("post_comment_users.php")
    Call<PostCommentUserPojo> getCommentsUsers(@Field("tmp_id") String tmp_id,
                                               @Field("login_user_id") String login_user_id);

    //Get Notification Details
    @FormUrlEncoded
    @POST("notify_details.php")
    Call<NotifyDetailsPojo> getNotifyDetails(@Field("tmp_id") String tmp_id,
                                             @Field("u_id") String u_id);

    //Create New Chat Message API
    @FormUrlEncoded
    @POST("create_group_chat_text_msg.php")
    Call<RespSendMessagePojo> createChatMessage(@Field("sender_id") String sender_id,
                                            @Field("receiver_id") String receiver_id,
                                            @Field("chat_message") String chat_message,
                                            @Field("group_index") String group_index);

    //Get Chat Members List
    @FormUrlEncoded
    @POST("get_group_chat_users.php")
    Call<ChatMembersPojo> getChatMembers(@Field("login_user_id") String login_user_id,
                                         @Field("OFFSET") int offset);

    //Admin Chat messages List API
    @FormUrlEncoded
    @POST("personal_admin_chat_messages.php")
    Call<ChatMessagePojo> getAdminChatMessages(@Field("sender_id") String sender_id,
                                               @Field("receiver_id") String receiver_id,
                                               @Field("is_admin") String is_admin);

    //Group Chat messages List API
    @FormUrlEncoded
    @POST("personal_group_chat_messages.php")
    Call<ChatMessagePojo> getGroupChatMessages(@Field("sender_id") String sender_id,
                                               @Field("receiver_id") String receiver_id,
                                               @Field("group_index") String group_index);

    //Get Group Members List
    @FormUrlEncoded
    @POST("get_group_members.php")
    Call<GroupMembersPojo> getGroupMembers(@Field("login_user_id") String login_user_id,
                                           @Field("group_id") String group_id);

    //Remove Chat Messages
    @FormUrlEncoded
    @POST("remove_chat_msg.php")
    Call<RegistrationPojo> removeChatMessage(@Field("self_user") String self_user,
                                               @Field("all_message_id") String all_message_id);

    //Block Unblock Users
    @FormUrlEncoded
    @POST("block_unblock.php")
    Call<UpdateLikePojo> blockUnblock(@Field("self_user") String self_user,
                                      @Field("other_user") String other_user,
                                      @Field("block_status") String block_status);

    //Get Users for Adding in Group
    @FormUrlEncoded
    @POST("get_users_for_group.php")
    Call<MemberForGroupPojo> getMembersForGroup(@Field("login_user_id") String login_user_id,
                                                @Field("group_id") String group_id);

    //Add Member in Group
    @FormUrlEncoded
    @POST("add_members_in_group.php")
    Call<RegistrationPojo> addMembersInGroup(@Field("group_admin_id") String group_admin_id,
                                                @Field("group_id") String group_id,
                                                @Field("all_user_id") String all_user_id);

    //Remove Group Member
    @FormUrlEncoded
    @POST("remove_group_member.php")
    Call<RegistrationPojo> removeGroupMember(@Field("by_whome") String by_whome,
                                             @Field("to_whome") String to_whome,
                                             @Field("user_status") String user_status,
                                             @Field("group_id") String group_id);

    //Admin Update
    @FormUrlEncoded
    @POST("groupadmin_addremove_status.php")
    Call<RegistrationPojo> updateGroupAdminStatus(@Field("by_whome") String by_whome,
                                                  @Field("to_whome") String to_whome,
                                                  @Field("admin_status") String admin_status,
                                                  @Field("group_id") String group_id);

    //Create New Comment
    @FormUrlEncoded
    @POST("create_group_new_comment.php")
    Call<CommentResponsePojo> createNewCommentResp(@Field("tmp_id") String tmp_id,
                                              @Field("u_id") String u_id,
                                              @Field("comment_msg") String comment_msg);

    //Logout App
    @FormUrlEncoded
    @POST("logout_app.php")
    Call<RegistrationPojo> logoutApp(@Field("u_id") String u_id);


    //update FcmToken Details
    @FormUrlEncoded
    @POST("fcmtoken_appversion.php")
    Call<FcmTokenPojo> fcmTokenResp(@Field("u_id") String u_id,
                                    @Field("firebase_token") String firebase_token,
                                    @Field("app_name") String app_name);

    //Change Group Name
    @FormUrlEncoded
    @POST("group_change_name.php")
    Call<RegistrationPojo> groupNameChange(@Field("group_id") String u_id,
                                    @Field("user_id") String firebase_token,
                                    @Field("group_name") String app_name);

}
