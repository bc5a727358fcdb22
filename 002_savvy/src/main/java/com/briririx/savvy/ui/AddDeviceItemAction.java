/*
 * Menu item that adds a new function block for one device record to a block container. When run,
 * it allocates an address for the record's type, builds the block and adds it to the container. If
 * a target point was given, it then places the block in the owner's user data and saves that data.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.DeviceRecord;
import com.briririx.savvy.model.UserGraphicPoint;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.UserData;

public class AddDeviceItemAction extends DMenuItem
    {
        private DeviceRecord item;
        private BlockContainer model;
        private UserGraphicPoint target=null;
        /**
         * This constructor never calls updateEnabled, so it does not check canAdd for the record.
         */
        public AddDeviceItemAction(DeviceRecord item, BlockContainer model)
            {
                super(item.name);
                this.item=item;
                this.model=model;
            }

        public AddDeviceItemAction(DeviceRecord item, BlockContainer model, UserGraphicPoint target)
        {
            super(item.name);
            this.item=item;
            this.model=model;
            this.target=target;
            updateEnabled();
        }

        @Override
        void performAction() throws InterruptedException
            {
                // The address must be allocated first because the FunctionBlock constructor takes
                // it as an argument.
                int addr=model.allocateAddress(item.typeId);
                FunctionBlock fun=new FunctionBlock(model,item, addr);
                model.addBlock(fun);
                // place the new block in the chosen folder of the user data
                if (target!=null)
                {
                    UserData ud=model.getOwner().getUserData();
                    if (ud!=null)
                    {
                        // Placement happens only after addBlock, so the block is already in the
                        // container when the user data refers to it. With no user data, the block
                        // stays added but is not placed.
                        ud.place(fun,target,UserData.DEFAULT_MODE);
                        ud.save();
                    }
                }
            }
        
        /**
         * The item is enabled only while the container reports that it can add this record.
         */
        public void updateEnabled()
        {
            setEnabled(model.canAdd(item));
        }
}
