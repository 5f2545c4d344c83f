package com.lordavia.electrodrumpad.account;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordavia.electrodrumpad.db.IntegralDao;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.entity.IntegralInfo;
import com.lordavia.electrodrumpad.entity.UserCourse;
import com.lordavia.electrodrumpad.utils.IntegralUtils;
import java.lang.reflect.Field;
import org.junit.Test;

/** LoginSyncHelper: the first login on a device uploads the points and course scores kept on it. */
public class LoginSyncTest extends AccountJobTest {

    @Test
    public void firstLoginUploadsLocalPointsAndCourseProgress() throws Exception {
        openLoginHub();
        // Points kept by an older version of the app (the app reads them through IntegralUtils' own store).
        Field dao = IntegralUtils.class.getDeclaredField("dao");
        dao.setAccessible(true);
        ((IntegralDao) dao.get(null)).addConsumeRecord(new IntegralInfo("task", 120, "2024-01-01", "2099-01-01", ""));
        // A course played before logging in: the guest's row of course 40.
        SoundPacketDao.getInstance().queryOrInsertUserCourse(new UserCourse(40, 80, 90, 1, -1), -1);
        registerByPhone("13800000077", "secret77");
        host.pump(2000);
        JsonObject account = JsonParser.parseString(server().account("13800000077")).getAsJsonObject();
        assertEquals(400 + 120, account.get("points").getAsInt());
        assertEquals("[80,90,1]", account.getAsJsonObject("courses").get("40").toString());
        assertEquals(0, IntegralUtils.getUsedIntegral());
    }
}
