package ezy.boost.update;

import android.support.v4.content.FileProvider;

/**
 * 更新使用的 FileProvider
 */

public class UpdateFileProvider extends FileProvider {

}
