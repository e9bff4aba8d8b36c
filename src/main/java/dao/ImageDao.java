package dao;

import androidx.room.Dao;

/**
 * Room DAO of AppDatabase. Nothing queries it yet, so it declares no methods.
 */
@Dao
public interface ImageDao {
}
