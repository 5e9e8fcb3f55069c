/*
 * Keeps a local copy of the user directory and organization tree, and answers contact lookups from
 * it by building SQL WHERE clauses for NgnDbHelper's user table. load() fills both tables from the
 * HTTP client service on a background task. start() must run first to create the latch that the
 * two download callbacks count down. When both have reported, the ready observable is set to true
 * only if both succeeded. Server notices arriving through the contract listener update single user
 * rows and are published on the user-change observable.
 */
package com.bravotro.common.core.services.impl;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.db.NgnDbHelper;
import com.bravotro.common.core.integration.interf.IContractListener;
import com.bravotro.common.core.integration.resp.NoticeUserInfo;
import com.bravotro.common.core.model.NgnOrganization;
import com.bravotro.common.core.model.NgnResult;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.services.INgnContactService;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnObservableEntity;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.doubango.tinyWRAP.SipUri;

/**
 * 功能描述：通信录基础类
 */
public class NgnContactService extends NgnBaseService implements INgnContactService {

    /**
     * Volatile because the background load task writes these flags and callers read them on other
     * threads.
     */
    protected volatile boolean mLoading;
    /**
     * Created lazily by observableReadyState(); read it through that method rather than directly.
     */
    protected NgnObservableEntity<Boolean> mReady;
    protected volatile boolean mLoadUserSuccess = false;
    protected volatile boolean mLoadOrgSuccess = false;
    /**
     * Counts two events, one per download (users and organizations), and each callback counts it
     * down once on success or error.
     */
    private CountDownLatch loadLatch;

    protected NgnObservableEntity<NgnUserEntity> mObservableUserChange =
            new NgnObservableEntity<>(false);
    protected NgnObservableEntity<NgnOrganization> mObservableOrgChange =
            new NgnObservableEntity<>(false);

    /**
     * Doubles single quotes so a value can be placed inside a quoted SQL literal.
     */
    private static String escapeSql(String value) {
        // Example: O'Neil becomes O''Neil. A null input stays null, so String.format then writes
        // the text null into the literal.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Writes every pushed user and target into the user table, then notifies user-change observers
     * one row at a time.
     */
    private void handleNoticeUserInfo(NoticeUserInfo noticeUserInfo) {

        // Both lists must be non-empty; if either is null or empty, nothing is applied, not even
        // the other list.
        if (noticeUserInfo == null || noticeUserInfo.getUsers() == null ||
                noticeUserInfo.getTargets() == null || noticeUserInfo.getUsers().size() == 0 ||
                noticeUserInfo.getTargets().size() == 0)
            return;

        // Each row is stored before it is announced, so observers that re-query the table see the
        // new data.
        for (NgnUserEntity userEntity : noticeUserInfo.getUsers()) {
            NgnDbHelper.getInstance().getUserTable().update(userEntity);
            observableUserChange().setData(userEntity);
        }

        for (NgnUserEntity userEntity : noticeUserInfo.getTargets()) {
            NgnDbHelper.getInstance().getUserTable().update(userEntity);
            observableUserChange().setData(userEntity);
        }
    }

    @Override
    public List<NgnUserEntity> getContactByAccounts(List<String> accounts) {
        // A null or empty list returns null rather than an empty list.
        if (accounts == null || accounts.size() == 0) {
            return null;
        }
        // Example: ["1001","1002"] builds WHERE phorex in ('1001','1002'); a comma follows every
        // item except the last.
        StringBuilder sql = new StringBuilder("WHERE phorex in (");
        for (int i = 0; i < accounts.size(); i++) {
            String entity = accounts.get(i);
            sql.append(i == accounts.size() - 1
                                ? "'" + escapeSql(entity) + "'"
                                : "'" + escapeSql(entity) + "',");
        }
        sql.append(")");
        // Results are sorted by extension status, ascending.
        return NgnDbHelper.getInstance().getUserTable().get(sql.toString(), "now_extension_status", "ASC", 0, 0);
    }

    @Override
    public NgnUserEntity getContactById(String userId) {
        // Takes the first row whose userId matches, or whatever firstOrDefault yields when none
        // does.
        return (NgnUserEntity) NgnDbHelper.getInstance().getUserTable()
                                          .firstOrDefault(String.format("WHERE %s='%s'",
                                                                        "userId",
                                                                        escapeSql(userId)));
    }

    @Override
    public List<NgnUserEntity> getContactByOrg(String orgid) {
        return NgnDbHelper.getInstance().getUserTable().get(String.format("WHERE %s='%s'",
                                                                          "orgId", escapeSql(orgid)));
    }

    @Override
    public List<NgnUserEntity> getContactByOrg(String orgid, String filter) {
        // The filter value is matched against userId, not used as a free-text filter.
        return NgnDbHelper.getInstance().getUserTable()
                          .get(String.format(" WHERE %s='%s' AND %s='%s'", "orgId",
                                             escapeSql(orgid), "userId", escapeSql(filter)));
    }

    @Override
    public List<NgnUserEntity> getContactByOrg(String orgid, String orderBy, String sortOrder, int limit,
                                               int offset) {
        return NgnDbHelper.getInstance().getUserTable().get(String.format("WHERE %s='%s'",
                                                                          "orgId", escapeSql(orgid)), orderBy,
                                                            sortOrder, limit, offset);
    }

    @Override
    public NgnUserEntity getContactByPhoneNumber(String number) {
        return (NgnUserEntity) NgnDbHelper.getInstance().getUserTable()
                                          .firstOrDefault(String.format("WHERE %s='%s'",
                                                                        "phorex",
                                                                        escapeSql(number)));
    }

    @Override
    public List<NgnUserEntity> getContactByScope(int scope) {
        // The int is written unquoted with IS, e.g. scope 2 gives WHERE scope is 2.
        return NgnDbHelper.getInstance().getUserTable()
                          .get(String.format("WHERE %s is %s ", "scope", scope)
                          );
    }

    @Override
    public List<NgnUserEntity> getContactBySearchText(String searchText) {
        return getContactBySearchText(searchText, "name", "ASC", 0, 0);
    }

    @Override
    public List<NgnUserEntity> getContactBySearchText(String searchText, String orderBy, String sortOrder, int limit,
                                                      int offset) {
        // Matches rows whose account or name contains the text. Only quotes are escaped, so % and
        // _ in the text still act as LIKE wildcards.
        String sql = "WHERE account like '%" + escapeSql(searchText) + "%' or name like '%"
                + escapeSql(searchText) + "%'";
        return NgnDbHelper.getInstance().getUserTable().get(sql, orderBy, sortOrder, limit,
                                                            offset);
    }

    @Override
    public NgnUserEntity getContactByUri(String uri) {
        // Only a valid SIP URI is looked up, by its user part as the phone number; an invalid one
        // gives null.
        SipUri sipUri = new SipUri(uri);
        NgnUserEntity userEntity = null;
        if (sipUri.isValid()) {
            userEntity = getContactByPhoneNumber(sipUri.getUserName());
        }
        // The wrapper is deleted on both paths, after its user name has been read.
        sipUri.delete();
        return userEntity;
    }

    @Override
    public List<NgnUserEntity> getContractByIds(List<String> ids) {
        // Same list-building as getContactByAccounts but on userId. ids must be non-null, and an
        // empty list yields in ().
        StringBuilder sql = new StringBuilder("WHERE userId in (");
        for (int i = 0; i < ids.size(); i++) {
            sql.append(i == ids.size() - 1
                               ? "'" + escapeSql(ids.get(i)) + "'"
                               : "'" + escapeSql(ids.get(i)) + "',");
        }
        sql.append(")");
        return NgnDbHelper.getInstance().getUserTable().get(sql.toString());
    }

    @Override
    public List<NgnUserEntity> getContractByOrg(String orgid, String orderBy, String sortOrder, int limit, int offset) {

        String sql = String.format("WHERE %s='%s'", "orgId", escapeSql(orgid));
        return NgnDbHelper.getInstance().getUserTable().get(sql, orderBy, sortOrder, limit, offset);
    }

    /**
     * One listener per service instance; callers register it to route notices into
     * handleNoticeUserInfo.
     */
    private IContractListener contractListener = noticeUserInfo -> handleNoticeUserInfo(noticeUserInfo);

    @Override
    public IContractListener getContractListener() {
        return contractListener;
    }

    @Override
    public List<NgnUserEntity> getExtensionStatusUserList(int status) {
        // The int status is quoted, so it is compared as the text literal, e.g. '3'.
        return NgnDbHelper.getInstance().getUserTable().get(String.format("WHERE %s='%s'",
                                                                          "now_extension_status",
                                                                          status)
        );
    }

    @Override
    public boolean isLoading() {
        return mLoading;
    }

    @Override
    public boolean isReady() {
        // Unboxing is safe because observableReadyState() seeds the value with false.
        return observableReadyState().getData();
    }

    @Override
    public boolean load() {
        // Once ready, no download happens. The ready value is set to true again and the call
        // returns at once.
        if (observableReadyState().getData()) {
            observableReadyState().setData(true);
            return true;
        } else {
            // Both flags are cleared so that a stale success from an earlier run cannot mark this
            // run ready.
            mLoadOrgSuccess = false;
            mLoadUserSuccess = false;
        }

        // The method returns true right away; completion is signalled only through the ready
        // observable.
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<String>() {

            @Override
            public String doInBackground() throws Throwable {
                // mLoading becomes false again only inside the latch branch below.
                mLoading = true;

                // Users are requested first, then organizations. Both callbacks share the latch,
                // so they may finish in either order.
                RdsContext.getHttpClientService().loadAllUser(new NgnCallbackFunc<List<NgnUserEntity>>() {
                    @Override
                    public void onSuccess(List<NgnUserEntity> data, Object[]... args) {
                        // Before the table is cleared, this reads the current user's own rows in
                        // org "-2" (userId equal to the account) so they survive the reload.
                        List<NgnUserEntity> orgZero = RdsContext.getCurrentUser() == null ? null
                                : RdsContext.getContactService()
                                                                .getContactByOrg("-2",
                                                                                 RdsContext.getCurrentUser()
                                                                                           .getAccount());
                        // The table is wiped even when the server returns no users, leaving only
                        // the preserved org "-2" rows.
                        NgnDbHelper.getInstance().getUserTable().clear();
                        if (orgZero != null && orgZero.size() > 0) {
                            NgnDbHelper.getInstance().getUserTable().insert(orgZero);
                        }
                        if (data != null && data.size() > 0) {
                            NgnDbHelper.getInstance().getUserTable().insert(data);
                            // The session user's organization and identity fields are refreshed
                            // from the row just stored under its id.
                            if (RdsContext.getCurrentUser() != null) {
                                NgnUserEntity user =
                                        getContactById(RdsContext.getCurrentUser().getId());
                                if (user != null) {
                                    RdsContext.getCurrentUser().setOrgid(user.getOrgid());
                                    RdsContext.getCurrentUser().setOrgname(user.getOrgname());
                                    RdsContext.getCurrentUser().setSeeall(user.getSeeall());
                                    RdsContext.getCurrentUser().setAccount(user.getAccount());
                                    RdsContext.getCurrentUser().setName(user.getName());
                                    RdsContext.getCurrentUser().setPhorex(user.getPhorex());
                                }
                            }
                        }
                        // Set before counting down, so the waiting task reads the flag once await
                        // returns.
                        mLoadUserSuccess = true;
                        if (loadLatch != null)
                            loadLatch.countDown();

                    }

                    @Override
                    public void onError(NgnResult mError) {
                        // An error still counts down, so the waiting task is released; the success
                        // flag stays false and ready ends up false.
                        super.onError(mError);
                        if (loadLatch != null)
                            loadLatch.countDown();
                    }
                });

                // The organization table is replaced wholesale on success, mirroring the user
                // table handling.
                RdsContext.getHttpClientService().loadAllOrganized(new NgnCallbackFunc<List<NgnOrganization>>() {
                    @Override
                    public void onSuccess(List<NgnOrganization> data, Object[]... args) {
                        // Cleared even for an empty or null response.
                        NgnDbHelper.getInstance().getOrganizationTable().clear();
                        if (data != null && data.size() > 0) {
                            NgnDbHelper.getInstance().getOrganizationTable().insert(data);
                        }
                        mLoadOrgSuccess = true;
                        if (loadLatch != null)
                            loadLatch.countDown();
                    }

                    @Override
                    public void onError(NgnResult mError) {
                        super.onError(mError);
                        if (loadLatch != null)
                            loadLatch.countDown();
                    }
                });
                // Without a latch (start() not called, or stop() called) the task neither waits
                // nor publishes readiness, and mLoading stays true.
                try {
                    if (loadLatch != null) {
                        loadLatch.await();
                        mLoading = false;
                        // Ready only when both downloads succeeded; one failure publishes false.
                        observableReadyState().setData(mLoadUserSuccess && mLoadOrgSuccess);
                    }
                } catch (Exception e) {
                    RdsContext.logger().e("request user and org error :" + e.toString());
                }

                return null;
            }
        });
        return true;
    }

    @Override
    public List<NgnOrganization> loadAllOrganization() {
        // An empty WHERE string reads every organization row.
        return NgnDbHelper.getInstance().getOrganizationTable().get(NgnStringUtils.emptyValue());
    }

    @Override
    public List<NgnUserEntity> loadAllUser() {
        return NgnDbHelper.getInstance().getUserTable()
                          .get(NgnStringUtils.emptyValue(), "name", "ASC", 0, 0);
    }

    @Override
    public List<NgnUserEntity> loadAllUser(String orderBy, String sortOrder, int limit, int offset) {
        return NgnDbHelper.getInstance().getUserTable()
                          .get(NgnStringUtils.emptyValue(), orderBy, sortOrder, limit, offset);
    }

    @Override
    public NgnUserEntity loadExtreUser(String phoneNumber) {
        // The fetched record, if any, replaces the stored row keyed by the first returned entity.
        RdsContext.getHttpClientService().loadExtreUser(new NgnCallbackFunc<List<NgnUserEntity>>() {
            @Override
            public void onSuccess(List<NgnUserEntity> data, Object[]... args) {
                if (data != null && data.size() > 0) {
                    NgnDbHelper.getInstance().getUserTable().update(data.get(0));
                }
            }
        }, phoneNumber);

        // Read right after the request is issued, so the result includes the update only if the
        // callback has already run.
        return getContactByPhoneNumber(phoneNumber);
    }

    @Override
    public NgnObservableEntity<NgnOrganization> observableOrgChange() {
        return mObservableOrgChange;
    }

    @Override
    public NgnObservableEntity<Boolean> observableReadyState() {
        // Lazy creation seeds the value with false, so readers never see an unset state.
        if (mReady == null) {
            mReady = new NgnObservableEntity<>(true);
            mReady.setData(false);
        }
        return mReady;
    }

    @Override
    public NgnObservableEntity<NgnUserEntity> observableUserChange() {
        return mObservableUserChange;
    }

    @Override
    public void setReady(boolean mReady) {
        this.observableReadyState().setData(mReady);
    }

    @Override
    public boolean start() {
        // Count of 2 matches the two download callbacks in load().
        loadLatch = new CountDownLatch(2);
        return true;
    }

    @Override
    public boolean stop() {
        // Later callbacks skip the countdown, and any task that starts after this skips the wait.
        loadLatch = null;
        return true;
    }
}
